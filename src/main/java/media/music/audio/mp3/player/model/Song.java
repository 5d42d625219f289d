/*
 * Holds one track's metadata and stream address. The id, duration, counts, stream URL and
 * streamable flag are fixed at construction. Title, artist, genre, track type, year and album have
 * setters, so tag edits change the object in place. Equality and hashing use only the id.
 */
package media.music.audio.mp3.player.model;

/**
 * A track from a search, a playlist, the favourites or the recent songs. Songs are equal when
 * their ids are.
 */
public class Song
{
    private final String id;
    private String title;
    private String artist;
    private final int duration;
    private final int likeCount;
    private final int playCount;
    private final String streamUrl;
    private String genre;
    private String trackType;
    private String year;
    private final boolean streamable;
    private String album;

    /**
     * The argument order does not group related fields: duration, likes and plays come before the
     * stream URL, and streamable and album come last, so check the order at each call site.
     */
    public Song (String id, String title, String artist, int duration, int likeCount, int playCount,
            String streamUrl, String genre, String trackType, String year, boolean streamable, String album)
    {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.likeCount = likeCount;
        this.playCount = playCount;
        this.streamUrl = streamUrl;
        this.genre = genre;
        this.trackType = trackType;
        this.year = year;
        this.streamable = streamable;
        this.album = album;
    }

    public String getId ()
    {
        return id;
    }

    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public String getArtist ()
    {
        return artist;
    }

    public void setArtist (String artist)
    {
        this.artist = artist;
    }

    /** Duration in milliseconds. */
    public int getDuration ()
    {
        return duration;
    }

    public int getLikeCount ()
    {
        return likeCount;
    }

    public int getPlayCount ()
    {
        return playCount;
    }

    public String getStreamUrl ()
    {
        return streamUrl;
    }

    public String getGenre ()
    {
        return genre;
    }

    public void setGenre (String genre)
    {
        this.genre = genre;
    }

    public String getTrackType ()
    {
        return trackType;
    }

    public void setTrackType (String trackType)
    {
        this.trackType = trackType;
    }

    public String getYear ()
    {
        return year;
    }

    public void setYear (String year)
    {
        this.year = year;
    }

    public boolean isStreamable ()
    {
        return streamable;
    }

    public String getAlbum ()
    {
        return album;
    }

    public void setAlbum (String album)
    {
        this.album = album;
    }

    @Override
    public boolean equals (Object other)
    {
        // A null id makes equals false for every argument, itself included, so List.contains or
        // indexOf never finds such a song.
        return other instanceof Song && id != null && id.equals (((Song) other).id);
    }

    @Override
    public int hashCode ()
    {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode ();
    }
}
