package media.music.audio.mp3.player.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches an RSS feed and reads values out of its XML.
 */
public class FeedParser
{
    /**
     * Returns the body of an HTTP GET of the URL as UTF-8 text, or null when the request fails.
     */
    public String fetch (String url)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL (url).openConnection ();
            try
            {
                // Only status 200 is accepted; even 204 returns null.
                if (connection.getResponseCode () != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream in = connection.getInputStream ();
                ByteArrayOutputStream body = new ByteArrayOutputStream ();
                byte [] buffer = new byte [8192];
                // Reads 8 KB at a time until read returns -1 at the end of the stream.
                for (int read; (read = in.read (buffer)) != -1; )
                    body.write (buffer, 0, read);
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString ("UTF-8");
            }
            finally
            {
                // Runs on every path, including the early null return.
                connection.disconnect ();
            }
        }
        catch (Exception e)
        {
            // A bad URL or I/O error also gives null, so callers cannot tell it from a non-200
            // status.
            return null;
        }
    }

    /**
     * Throws on malformed XML; a null string fails before parsing.
     */
    public Document parse (String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance ().newDocumentBuilder ()
                .parse (new ByteArrayInputStream (xml.getBytes ("UTF-8")));
    }

    /**
     * Returns the text of the element's first child element with that tag, or null when it has
     * none.
     */
    public String getElementValue (Element element, String tag)
    {
        // Searches all descendants in document order, so a deeper nested match counts too.
        NodeList nodes = element.getElementsByTagName (tag);
        if (nodes.getLength () == 0)
            return null;
        // Returns all text below that element joined together.
        return nodes.item (0).getTextContent ();
    }
}
