/*
 * Robolectric tests of the player screen that opens from the now-playing icon once the first "pop"
 * search result is playing. openPlayer sets the three fields that every other helper reads, so
 * each test calls it first. The tests then click player buttons and compare the screen, the media
 * player, PlaybackState and the animation of the header icon. Drawables are compared by the
 * resource id they were created from. Time moves forward through Harness.advance, so progress and
 * song endings can be checked.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith (RobolectricTestRunner.class)
public class PlayerScreenTest
{
    // These three fields are set only by openPlayer, and the helpers read them without checks.
    private MainActivity activity;
    private AdapterView<?> list;
    private MusicPlayerActivity player;

    private void openPlayer () throws Exception
    {
        activity = Harness.startApp ();
        list = PlaybackTest.search (activity);
        PlaybackTest.tap (list, 0);
        Harness.advance (100);
        activity.findViewById (R.id.now_play_imageview).performClick ();
        player = Robolectric.buildActivity (MusicPlayerActivity.class, shadowOf (activity).getNextStartedActivity ())
                .setup ().get ();
    }

    private void click (int id)
    {
        player.findViewById (id).performClick ();
        Harness.idle ();
    }

    private String text (int id)
    {
        return ((TextView) player.findViewById (id)).getText ().toString ();
    }

    // Gives the resource id that the view's background was created from. Tests compare it with
    // R.drawable ids to tell the on icon from the off icon.
    private int background (int id)
    {
        return shadowOf (player.findViewById (id).getBackground ()).getCreatedFromResId ();
    }

    // The now-playing icon in the main activity runs its animation while a song plays; the tests
    // expect it to stop on pause.
    private boolean headerAnimating ()
    {
        return ((AnimationDrawable) ((ImageView) activity.findViewById (R.id.now_play_imageview)).getDrawable ()).isRunning ();
    }

    private Song song (int position)
    {
        return (Song) list.getAdapter ().getItem (position);
    }

    // Counts SeekBars anywhere under the view, depth first; for example, five band rows holding
    // one bar each give 5.
    private static int seekBars (View view)
    {
        int count = view instanceof SeekBar ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount (); i++)
                count += seekBars (((ViewGroup) view).getChildAt (i));
        return count;
    }

    @Test
    public void pauseShowsPlayAndPausesThePlayerAndPlayResumes () throws Exception
    {
        openPlayer ();
        assertTrue (headerAnimating ());
        click (R.id.player_pause_button);
        assertEquals (View.VISIBLE, player.findViewById (R.id.player_play_button).getVisibility ());
        assertEquals (View.GONE, player.findViewById (R.id.player_pause_button).getVisibility ());
        assertFalse (AudioService.getMediaPlayer ().isPlaying ());
        assertTrue (PlaybackState.isPaused);
        assertFalse (headerAnimating ());
        click (R.id.player_play_button);
        assertEquals (View.GONE, player.findViewById (R.id.player_play_button).getVisibility ());
        assertEquals (View.VISIBLE, player.findViewById (R.id.player_pause_button).getVisibility ());
        assertTrue (AudioService.getMediaPlayer ().isPlaying ());
        assertFalse (PlaybackState.isPaused);
        assertTrue (headerAnimating ());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndWrapAtBothEnds () throws Exception
    {
        openPlayer ();
        // Position of the last result, which the back button must reach by wrapping from song 0.
        int last = list.getAdapter ().getCount () - 1;
        // The third column stops the service first, as the system may do, so the step starts it.
        int [][] steps = {{R.id.player_back_button, last, 0}, {R.id.player_next_button, 0, 0},
                {R.id.player_next_button, 1, 0}, {R.id.player_back_button, 0, 0},
                {R.id.player_next_button, 1, 1}, {R.id.player_back_button, 0, 1}};
        // Column 0 is the button and column 1 the expected position. From song 0, back wraps to
        // last and next wraps to 0; next then gives 1 and back gives 0. The same two moves are
        // then repeated with the service stopped first.
        for (int [] step : steps)
        {
            if (step [2] == 1)
            {
                Harness.app ().stopService (new Intent (Harness.app (), AudioService.class));
                Harness.idle ();
            }
            // Reset so the dialog check sees only the preparing dialog of this click.
            ShadowDialog.reset ();
            click (step [0]);
            Harness.advance (100);
            PlaybackTest.assertPreparingDialogShownAndDismissed ();
            PlaybackTest.assertPlaying (song (step [1]));
            assertEquals (song (step [1]).getTitle (), text (R.id.player_song_name_textview));
            assertEquals (song (step [1]).getArtist (), text (R.id.player_artist_textview));
        }
    }

    @Test
    public void seekBarSeeksAndTheTextsFollowTheSong () throws Exception
    {
        openPlayer ();
        Harness.advance (3000);
        // After 3000 ms of play the clock reads 00:03. 03:20 is the total of 200 s.
        assertEquals ("00:03", text (R.id.player_song_current_duration_textview));
        assertEquals ("03:20", text (R.id.player_song_total_duration_textview));
        SeekBar bar = player.findViewById (R.id.player_song_progressbar);
        bar.setProgress (50);
        // The seek happens when the stop-tracking callback is called by hand. Progress 50 must
        // land on SONG_MS / 2, so the bar spans 0 to 100.
        shadowOf (bar).getOnSeekBarChangeListener ().onStopTrackingTouch (bar);
        Harness.idle ();
        assertEquals (Harness.SONG_MS / 2, AudioService.getMediaPlayer ().getCurrentPosition ());
        Harness.advance (11000);
        // Half of 200 s is 100 s, and 11 s more gives 111 s, shown as 01:51. 111 of 200 s is 55.5
        // on the bar, kept as 55.
        assertEquals ("01:51", text (R.id.player_song_current_duration_textview));
        assertEquals (55, bar.getProgress ());
    }

    @Test
    public void shuffleTogglesWithToastAndIconAndEndingSongsGoToRandomOtherOnes () throws Exception
    {
        openPlayer ();
        assertEquals (R.drawable.shuffle_off, background (R.id.shuffle_button));
        click (R.id.shuffle_button);
        assertEquals (player.getString (R.string.shuffle_on), ShadowToast.getTextOfLatestToast ());
        assertEquals (R.drawable.shuffle_on, background (R.id.shuffle_button));
        // Set once an ending moves to any song other than the next in order, for example anything
        // but 0 from the last song. Shuffle may hit the next song by chance, so ten endings are
        // tried.
        boolean skipped = false;
        for (int i = 0; i < 10; i++)
        {
            int before = PlaybackState.currentIndex;
            Harness.advance (Harness.SONG_MS);
            // The song that just ended must never be picked again at once.
            assertNotEquals (before, PlaybackState.currentIndex);
            skipped |= PlaybackState.currentIndex != (before + 1) % list.getAdapter ().getCount ();
            PlaybackTest.assertPlaying (song (PlaybackState.currentIndex));
        }
        assertTrue (skipped);
        click (R.id.shuffle_button);
        assertEquals (player.getString (R.string.shuffle_off), ShadowToast.getTextOfLatestToast ());
        assertEquals (R.drawable.shuffle_off, background (R.id.shuffle_button));
    }

    @Test
    public void favouriteButtonAddsTheSongAndTurnsFilled () throws Exception
    {
        openPlayer ();
        assertEquals (R.drawable.favorite, background (R.id.favorite_button));
        click (R.id.favorite_button);
        assertEquals (R.drawable.favorite_fill, background (R.id.favorite_button));
        // The new favourite must be the first entry of AppData's favourite songs.
        assertEquals (song (0), AppData.getFavoriteSongs ().get (0));
        assertEquals (player.getString (R.string.favorite_song_added_message), ((TextView) ShadowDialog.getLatestDialog ()
                .findViewById (R.id.alert_message_textview)).getText ().toString ());
    }

    @Test
    public void equalizerDialogShowsOneBarPerBandAndCloses () throws Exception
    {
        openPlayer ();
        // Run twice, so reopening after a close must build the bars again.
        for (int open = 0; open < 2; open++)
        {
            click (R.id.equalizer_button);
            Dialog dialog = ShadowDialog.getLatestDialog ();
            ViewGroup container = dialog.findViewById (R.id.equalizer_linearlayout);
            assertEquals (5, seekBars (container));
            dialog.findViewById (R.id.close_button).performClick ();
            assertFalse (dialog.isShowing ());
            // Closing empties the container, so a reopen starts without the old band views.
            assertEquals (0, container.getChildCount ());
        }
    }
}
