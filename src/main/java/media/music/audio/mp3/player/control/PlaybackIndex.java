package media.music.audio.mp3.player.control;

/**
 * Position of the row last tapped in a song list.
 */
public class PlaybackIndex
{
    /**
     * The song lists write this together with PlaybackState.currentIndex, and only on a tap made
     * while the network is up.
     */
    public static int position = 0;
}
