/*
 * Checks what a freshly launched MainActivity shows: online, the Home title and its nine tiles in
 * layout order; offline, an internet alert over an empty frame whose OK button finishes the
 * activity. Each test starts through Harness.startApp, which resets the app's static state first,
 * so the tests don't rely on running in any order.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith (RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void startShowsHomeWithItsTiles () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        TextView title = activity.findViewById (R.id.title_textview);
        assertEquals ("Home", title.getText ().toString ());
        assertEquals (Arrays.asList ("Genres", "Billboard", "Search", "My Music", "Recent", "Favourites",
                "Playlists", "Rate app", "Settings"), Harness.texts (activity.findViewById (R.id.main_frame_container)));
    }

    @Test
    public void offlineStartShowsInternetAlertWhoseOkClosesTheApp () throws Exception
    {
        // Must come before startApp so the launch already finds no active network; the frame then
        // holds no visible text because no tiles are built.
        Harness.setOnline (false);
        MainActivity activity = Harness.startApp ();
        Dialog alert = ShadowDialog.getLatestDialog ();
        assertEquals (activity.getString (R.string.internet_message),
                ((TextView) alert.findViewById (R.id.alert_message_textview)).getText ().toString ());
        assertTrue (Harness.texts (activity.findViewById (R.id.main_frame_container)).isEmpty ());
        alert.findViewById (R.id.ok_button).performClick ();
        assertTrue (activity.isFinishing ());
    }
}
