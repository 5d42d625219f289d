package media.music.audio.mp3.player.control;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import media.music.audio.mp3.player.model.Song;

/**
 * Playback state shared by the song lists, MusicController, the player screen and AudioService.
 * The lists set the songs and index, then start or signal the service through handler.
 */
public class PlaybackState
{
    /** The list being played. */
    public static List<Song> songs = new ArrayList<>();

    /** Index of the playing song in songs. */
    public static int currentIndex = 0;

    /** True while playback is paused; the player screen then shows its play button. */
    public static boolean isPaused = false;

    /** Set by a list that has just handed over a new selection. */
    public static boolean songSelected = false;

    /** Set by AudioService: an empty message plays songs at currentIndex. */
    public static Handler handler = null;

    /** Set by AudioService: messages carry the play or pause command text. */
    public static Handler controlHandler = null;

    /** Set by the player screen: messages carry Integer[]{current ms, total ms, progress}. */
    public static Handler progressHandler = null;

    public static boolean shuffleEnabled = false;

    /** True while the service steps to the next song by itself at a song's end. */
    public static boolean autoPlay = false;

    /** Id of the playlist opened on the playlist screen. */
    public static int playlistId = 0;

    /**
     * Called before the song at index leaves songs: a song removed before the current one moves
     * the current song one place up.
     */
    public static void songRemovedAt(int index)
    {
        // Removing the current song itself leaves currentIndex unchanged, so it then points at the
        // song that followed it. An index outside the list changes nothing. Example: current 5,
        // remove 2, current becomes 4.
        if (index >= 0 && index < currentIndex)
            currentIndex--;
    }
}
