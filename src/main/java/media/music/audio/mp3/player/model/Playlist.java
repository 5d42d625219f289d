/*
 * Holds a playlist's id and name; equals and hashCode use only the id, so two objects with the
 * same id but different names count as one in sets and maps.
 */
package media.music.audio.mp3.player.model;

/**
 * A user playlist; playlists are equal when their ids are.
 */
public class Playlist
{
    private final long id;
    private final String name;

    public Playlist (long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public long getId ()
    {
        return id;
    }

    public String getName ()
    {
        return name;
    }

    @Override
    public boolean equals (Object other)
    {
        return other instanceof Playlist && ((Playlist) other).id == id;
    }

    @Override
    public int hashCode ()
    {
        return Long.hashCode (id);
    }
}
