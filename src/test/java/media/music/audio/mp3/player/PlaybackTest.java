/*
 * Robolectric tests of how a tapped song starts playing from each list screen that shows songs.
 * They also cover how the audio service reacts to a song ending, to audio focus changes and to
 * being stopped. The static helpers are shared with the other test classes: seedPlaylist fills the
 * database, search and open reach a song list, and tap clicks a row. assertPlaying and
 * preparingDialog read back the media player and the dialogs Robolectric recorded.
 * tapsPlayHighlightAndOpenPlayer holds the common checks, so the screen tests differ only in how
 * they seed data and reach their list.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith (RobolectricTestRunner.class)
public class PlaybackTest
{
    // The song id fills the single placeholder. assertPlaying compares the player's data source
    // against the result.
    private static final String URL = "https://api-v2.hearthis.at/stream/%s.mp3";

    static Song song (String id, String title, String artist, String album)
    {
        // Every song made here lasts 200000 ms, which is 03:20.
        return new Song (id, title, artist, 200000, 0, 0, String.format (URL, id), "Pop", "original", "2021", true, album);
    }

    // Both songs share one artist and one album, so the album grid and the artist grid each hold
    // one cell with both songs at positions 0 and 1.
    static List<Song> seeded ()
    {
        return Arrays.asList (song ("4810231", "Paper Satellites", "Lena Marlow", "Orbit"),
                song ("4810232", "Summer in Reverse", "Lena Marlow", "Orbit"));
    }

    /** The helper may still hold the previous test's database, so it is closed first. */
    static void seedPlaylist ()
    {
        PlaylistDatabase.close ();
        long id = PlaylistDatabase.createPlaylist ("Mix", Harness.app ());
        for (Song song : seeded ())
            PlaylistDatabase.addSongToPlaylist (song, String.valueOf (id), Harness.app ());
    }

    // Submits "pop" and waits for more than two results, so callers can rely on at least positions
    // 0, 1 and 2.
    static AdapterView<?> search (MainActivity activity) throws Exception
    {
        activity.findViewById (R.id.search_linearlayout).performClick ();
        Harness.idle ();
        ((SearchView) activity.findViewById (R.id.item_search_view)).setQuery ("pop", true);
        AdapterView<?> list = activity.findViewById (R.id.search_music_listview);
        Harness.waitFor (() -> list.getAdapter ().getCount () > 2);
        return list;
    }

    static void tap (AdapterView<?> list, int position)
    {
        // The row view is built from the adapter instead of taken from the laid-out children, so
        // rows that are not laid out can be tapped too.
        list.performItemClick (list.getAdapter ().getView (position, null, list), position, 0);
        Harness.idle ();
    }

    static void assertPlaying (Song song)
    {
        // Checks both which source the player holds and that it is playing, so a player that holds
        // the right source but is stopped fails.
        assertEquals (DataSource.toDataSource (song.getStreamUrl ()), shadowOf (AudioService.getMediaPlayer ()).getDataSource ());
        assertTrue (AudioService.getMediaPlayer ().isPlaying ());
    }

    static void assertPreparingDialogShownAndDismissed ()
    {
        // The first call proves that a preparing dialog was shown since the last
        // ShadowDialog.reset. The second proves that it has since been dismissed.
        assertNotNull ("no preparing dialog shown", preparingDialog ());
        assertFalse (preparingDialog ().isShowing ());
    }

    // Scans every dialog recorded as shown and returns the first LoadingDialog whose view tree
    // contains the preparing_song text, or null. Callers reset ShadowDialog before acting, so
    // dialogs from earlier actions do not count.
    static Dialog preparingDialog ()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs ())
            if (dialog instanceof LoadingDialog && Harness.texts (dialog.getWindow ().getDecorView ())
                    .contains (Harness.app ().getString (R.string.preparing_song)))
                return dialog;
        return null;
    }

    /** Taps the first song, then the second, then the second again, checking each step. */
    static void tapsPlayHighlightAndOpenPlayer (MainActivity activity, AdapterView<?> list)
    {
        for (int position = 0; position < 2; position++)
        {
            Song song = (Song) list.getAdapter ().getItem (position);
            // Reset per step so the dialog check sees only the dialog of this tap.
            ShadowDialog.reset ();
            tap (list, position);
            Harness.advance (100);
            assertPreparingDialogShownAndDismissed ();
            assertPlaying (song);
            // Each song that starts must move to the front of the recent songs.
            assertEquals (song, AppData.getRecentSongs ().get (0));
            View row = list.getChildAt (position);
            assertEquals (Color.YELLOW, ((TextView) row.findViewById (R.id.song_title_textview)).getCurrentTextColor ());
            assertEquals (View.VISIBLE, row.findViewById (R.id.play_music_imageview).getVisibility ());
            // 1 - position picks the other of the two rows: 1 when position is 0 and 0 when it is
            // 1. So only the playing row may be highlighted.
            View other = list.getChildAt (1 - position);
            assertEquals (Color.WHITE, ((TextView) other.findViewById (R.id.song_title_textview)).getCurrentTextColor ());
        }
        // Tapping the row that is already playing opens the player screen instead of restarting
        // the song.
        tap (list, 1);
        // getNextStartedActivity takes the intent off the queue, so this check must consume the
        // row tap's intent before the now-playing icon's intent is read.
        assertEquals (MusicPlayerActivity.class.getName (), shadowOf (activity).getNextStartedActivity ().getComponent ().getClassName ());

        Song song = (Song) list.getAdapter ().getItem (1);
        activity.findViewById (R.id.now_play_imageview).performClick ();
        Intent intent = shadowOf (activity).getNextStartedActivity ();
        // The player is built by hand from the captured intent, since Robolectric only records
        // started activities.
        MusicPlayerActivity player = Robolectric.buildActivity (MusicPlayerActivity.class, intent).setup ().get ();
        assertEquals (song.getTitle (), ((TextView) player.findViewById (R.id.player_song_name_textview)).getText ().toString ());
        assertEquals (song.getArtist (), ((TextView) player.findViewById (R.id.player_artist_textview)).getText ().toString ());
    }

    static AdapterView<?> open (MainActivity activity, int... clicks)
    {
        for (int id : clicks)
        {
            activity.findViewById (id).performClick ();
            Harness.idle ();
        }
        // All these screens show their songs in the view with id favorite_song_listview, so the
        // same view is returned whichever screen was reached last.
        return activity.findViewById (R.id.favorite_song_listview);
    }

    static AdapterView<?> openGridItem (MainActivity activity, int tile)
    {
        open (activity, R.id.my_music_linearlayout, tile);
        AdapterView<?> grid = activity.findViewById (R.id.grid);
        // Cell 0 is the only cell, because both seeded songs share one album and one artist.
        tap (grid, 0);
        return activity.findViewById (R.id.favorite_song_listview);
    }

    @Test
    public void searchResultsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, search (activity));
    }

    @Test
    public void myMusicSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        seedPlaylist ();
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, open (activity, R.id.my_music_linearlayout, R.id.song_linearlayout));
    }

    @Test
    public void albumSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        seedPlaylist ();
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, openGridItem (activity, R.id.album_linearlayout));
    }

    @Test
    public void artistSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        seedPlaylist ();
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, openGridItem (activity, R.id.artist_linearlayout));
    }

    @Test
    public void playlistSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        seedPlaylist ();
        MainActivity activity = Harness.startApp ();
        open (activity, R.id.playlist_linearlayout, R.id.name_linearlayout);
        tapsPlayHighlightAndOpenPlayer (activity, activity.findViewById (R.id.favorite_song_listview));
    }

    @Test
    public void recentSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        PlaylistDatabase.close ();
        for (Song song : seeded ())
            PlaylistDatabase.addRecentSong (song, Harness.app ());
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, open (activity, R.id.recent_linearlayout));
    }

    @Test
    public void favouriteSongsTapPlaysHighlightsAndOpensPlayer () throws Exception
    {
        PlaylistDatabase.close ();
        for (Song song : seeded ())
            PlaylistDatabase.addFavoriteSong (song, Harness.app ());
        MainActivity activity = Harness.startApp ();
        tapsPlayHighlightAndOpenPlayer (activity, open (activity, R.id.favourite_linearlayout));
    }

    @Test
    public void songThatEndsIsFollowedByTheNextWithoutDialogWrappingAtTheEnd () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        AdapterView<?> list = search (activity);
        // Kept from the "pop" results before the list is replaced; it is the song expected after
        // the wrap.
        Song first = (Song) list.getAdapter ().getItem (0);
        // The last result is tapped, so its end must wrap round to the first.
        tap (list, list.getAdapter ().getCount () - 1);
        Harness.advance (100);
        // A new search leaves the songs being played as they are.
        ((SearchView) activity.findViewById (R.id.item_search_view)).setQuery ("jazz", true);
        Harness.waitFor (() -> list.getAdapter ().getCount () > 0);
        ShadowDialog.reset ();
        // Runs out the rest of the playing song. The next song must start with no preparing
        // dialog, while the tap that follows must show one.
        Harness.advance (Harness.SONG_MS);
        assertPlaying (first);
        assertNull (preparingDialog ());
        // The list now shows the "jazz" results, so item 1 comes from the new search.
        tap (list, 1);
        assertPreparingDialogShownAndDismissed ();
        assertPlaying ((Song) list.getAdapter ().getItem (1));
    }

    @Test
    public void transientFocusLossPausesAndRegainResumesOnlyThatPause () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        tap (search (activity), 0);
        Harness.advance (100);
        AudioManager audioManager = (AudioManager) Harness.app ().getSystemService (Context.AUDIO_SERVICE);
        // The listener that the service passed with its last focus request, called directly here
        // in place of the system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf (audioManager).getLastAudioFocusRequest ().listener;
        focus.onAudioFocusChange (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse (AudioService.getMediaPlayer ().isPlaying ());
        assertTrue (PlaybackState.isPaused);
        // A focus pause is recorded with a reason other than PAUSE_BY_USER. Only such a pause is
        // resumed when focus comes back.
        assertNotEquals (AudioService.PauseReason.PAUSE_BY_USER, AudioService.pauseReason);
        focus.onAudioFocusChange (AudioManager.AUDIOFOCUS_GAIN);
        assertTrue (AudioService.getMediaPlayer ().isPlaying ());

        activity.findViewById (R.id.now_play_imageview).performClick ();
        MusicPlayerActivity player = Robolectric.buildActivity (MusicPlayerActivity.class,
                shadowOf (activity).getNextStartedActivity ()).setup ().get ();
        player.findViewById (R.id.player_pause_button).performClick ();
        Harness.idle ();
        // After a user pause, the same loss and gain must leave the player paused and the reason
        // unchanged.
        focus.onAudioFocusChange (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange (AudioManager.AUDIOFOCUS_GAIN);
        assertFalse (AudioService.getMediaPlayer ().isPlaying ());
        assertEquals (AudioService.PauseReason.PAUSE_BY_USER, AudioService.pauseReason);
    }

    @Test
    public void destroyedServiceReleasesThePlayerAndHandlersAndATapStartsItAgain () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        AdapterView<?> list = search (activity);
        tap (list, 0);
        Harness.advance (100);
        // Kept so its state can be checked after AudioService drops its reference.
        MediaPlayer released = AudioService.getMediaPlayer ();
        Harness.app ().stopService (new Intent (Harness.app (), AudioService.class));
        Harness.idle ();
        // END is the shadow state of a released MediaPlayer.
        assertEquals (ShadowMediaPlayer.State.END, shadowOf (released).getState ());
        assertNull (AudioService.getMediaPlayer ());
        assertNull (PlaybackState.handler);
        assertNull (PlaybackState.controlHandler);
        // The same list stays usable, and a tap must start the service and a new player again.
        tap (list, 1);
        Harness.advance (100);
        assertPlaying ((Song) list.getAdapter ().getItem (1));
    }
}
