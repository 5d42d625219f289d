/*
 * Pairs a Song with the id of the playlist holding it, a permalink flag and its position there;
 * only the wrapped song can be read back.
 */
package media.music.audio.mp3.player.model;

/**
 * A song as stored in one playlist.
 */
public class PlaylistSong
{
    private final Song song;
    private final String playlistId;
    private final int isPermalink;
    private final int position;

    public PlaylistSong (Song song, String playlistId, int isPermalink, int position)
    {
        this.song = song;
        this.playlistId = playlistId;
        this.isPermalink = isPermalink;
        this.position = position;
    }

    public Song getSong ()
    {
        return song;
    }
}
