/*
 * Drives the playback screen. It shows the current song's title and artist, play and pause
 * buttons, progress, favourite and shuffle controls. Button taps go to MusicController with the
 * stored application context, and seek-bar releases go straight to AudioService.seekTo. It reads
 * and writes shared PlaybackState fields (songs, currentIndex, isPaused, shuffleEnabled) and
 * installs PlaybackState.progressHandler, which turns posted Integer arrays into time labels and
 * seek-bar progress. Views sit in static fields so refreshPlayback and updatePlayPauseButtons can
 * be called statically, which only has an effect after initViews has run.
 */
package media.music.audio.mp3.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.MusicController;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;

public class MusicPlayerActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Set in onCreate and passed to MusicController and the isServiceRunning check.
     */
    private static Context appContext;
    /**
     * Static and null until initViews runs. updatePlayPauseButtons checks for null. updateSongInfo
     * does not, so a NullPointerException there is caught and logged by its catch block.
     */
    private static Button pauseButton = null, playButton = null, favoriteButton = null, shuffleButton = null;
    private static TextView songNameTextView = null, artistTextView = null, currentDurationTextView = null,
            totalDurationTextView = null;
    private Dialog equalizerDialog;
    private LinearLayout equalizerContainer;

    /**
     * Refreshes the song info first, then the play and pause buttons, both from PlaybackState.
     */
    public static void refreshPlayback ()
    {
        updateSongInfo ();
        updatePlayPauseButtons ();
    }

    /**
     * Exactly one of the two buttons is visible: when paused, play is shown and pause hidden, and
     * the reverse otherwise. Nothing happens if the buttons have not been found yet.
     */
    public static void updatePlayPauseButtons ()
    {
        if (PlaybackState.isPaused)
        {
            if (pauseButton != null && playButton != null)
            {
                pauseButton.setVisibility (View.GONE);
                playButton.setVisibility (View.VISIBLE);
            }
        }
        else
        {
            if (pauseButton != null && playButton != null)
            {
                pauseButton.setVisibility (View.VISIBLE);
                playButton.setVisibility (View.GONE);
            }
        }
    }

    private void initViews ()
    {
        Button previousButton = (Button) findViewById (R.id.player_back_button);
        pauseButton = (Button) findViewById (R.id.player_pause_button);
        Button nextButton = (Button) findViewById (R.id.player_next_button);
        playButton = (Button) findViewById (R.id.player_play_button);
        Button equalizerButton = (Button) findViewById (R.id.equalizer_button);
        favoriteButton = (Button) findViewById (R.id.favorite_button);
        shuffleButton = (Button) findViewById (R.id.shuffle_button);
        // The shuffle icon starts from PlaybackState, so it matches the flag kept across player
        // screens.
        if (PlaybackState.shuffleEnabled)
            shuffleButton.setBackgroundResource (R.drawable.shuffle_on);
        else
            shuffleButton.setBackgroundResource (R.drawable.shuffle_off);

        previousButton.setOnClickListener (this);
        pauseButton.setOnClickListener (this);
        nextButton.setOnClickListener (this);
        playButton.setOnClickListener (this);
        equalizerButton.setOnClickListener (this);
        favoriteButton.setOnClickListener (this);
        shuffleButton.setOnClickListener (this);

        songNameTextView = (TextView) findViewById (R.id.player_song_name_textview);
        artistTextView = (TextView) findViewById (R.id.player_artist_textview);
        songNameTextView.setSelected (true);
        artistTextView.setSelected (true);
        final SeekBar progressBar = (SeekBar) findViewById (R.id.player_song_progressbar);
        currentDurationTextView = (TextView) findViewById (R.id.player_song_current_duration_textview);
        totalDurationTextView = (TextView) findViewById (R.id.player_song_total_duration_textview);

        // Handler() with no looper binds to the thread creating it, here the main thread in
        // onCreate, so messages sent from other threads update views safely. msg.obj must be an
        // Integer array of at least three items: [0] and [1] go through AppData.formatMillis to
        // the current and total labels, and [2] becomes the seek-bar progress. Each new screen
        // replaces the shared handler.
        PlaybackState.progressHandler = new Handler ()
        {
            @Override
            public void handleMessage (Message msg)
            {
                Integer [] info = (Integer []) msg.obj;
                currentDurationTextView.setText (AppData.formatMillis (info [0]));
                totalDurationTextView.setText (AppData.formatMillis (info [1]));
                progressBar.setProgress (info [2]);
            }
        };
        // Only onStopTrackingTouch acts, so the seek happens once, with the final position, when
        // the user lifts their finger, not on every progress change.
        progressBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener ()
        {
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            public void onStartTrackingTouch (SeekBar seekBar)
            {

            }

            public void onStopTrackingTouch (SeekBar seekBar)
            {
                AudioService.seekTo (seekBar.getProgress (), progressBar);
            }
        });
        // Called last, so the buttons match PlaybackState.isPaused when the screen opens.
        updatePlayPauseButtons ();
    }

    /**
     * Builds a dialog without a title that back and outside touches cannot close; only the close
     * button does. That button removes the equalizer view before dismissing. A view can have only
     * one parent, so if AudioService returns the same view each time, it must be detached before
     * the next addView.
     */
    private void showEqualizerDialog ()
    {
        equalizerDialog = new Dialog (MusicPlayerActivity.this);
        equalizerDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        equalizerDialog.setContentView (R.layout.custom_equalizer_dialog);
        equalizerDialog.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
        equalizerDialog.setCanceledOnTouchOutside (false);
        equalizerDialog.setCancelable (false);
        equalizerDialog.show ();

        Button closeButton = (Button) equalizerDialog.findViewById (R.id.close_button);
        equalizerContainer = (LinearLayout) equalizerDialog.findViewById (R.id.equalizer_linearlayout);
        equalizerContainer.addView (AudioService.getEqualizerView ());

        closeButton.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                equalizerContainer.removeAllViews ();
                equalizerDialog.dismiss ();
            }
        });
        equalizerDialog.show ();
    }

    /**
     * Corrects currentIndex before reading a song: -1 becomes 0, and an index past the end becomes
     * 0, so with 5 songs an index of 5 shows the first song. With an empty list the index is still
     * set to 0, but no view changes. The favourite icon is filled when the favourites list
     * contains the song, as judged by Song.equals. Any exception is logged and swallowed.
     */
    private static void updateSongInfo ()
    {
        try
        {
            if (PlaybackState.currentIndex == -1)
                PlaybackState.currentIndex = 0;
            if (PlaybackState.songs.size () > 0)
            {
                // An index at or past the end of the playlist falls back to the first song.
                if (PlaybackState.currentIndex >= PlaybackState.songs.size ())
                    PlaybackState.currentIndex = 0;
                Song song = PlaybackState.songs.get (PlaybackState.currentIndex);
                if (song != null)
                {
                    String title = song.getTitle ();
                    String artist = song.getArtist ();
                    songNameTextView.setText (title);
                    artistTextView.setText (artist);
                    List<Song> favoriteSongs = AppData.getFavoriteSongs ();
                    if (favoriteSongs != null && favoriteSongs.size () > 0)
                    {
                        if (favoriteSongs.contains (song))
                            favoriteButton.setBackgroundResource (R.drawable.favorite_fill);
                        else
                            favoriteButton.setBackgroundResource (R.drawable.favorite);
                    }
                    else
                        favoriteButton.setBackgroundResource (R.drawable.favorite);
                }
            }
        }
        catch (Exception exception)
        {
            AppData.logDebug ("MusicPlayerActivity.updateUI.Exception : " + exception.getMessage ());
        }
    }

    /**
     * Sends each button to its action. Playback commands go to MusicController, and shuffle and
     * favourite change state here.
     */
    public void onClick (View view)
    {
        switch (view.getId ())
        {
            case R.id.player_back_button:
                MusicController.previous (appContext);
                break;
            case R.id.player_pause_button:
                // The pause reason is recorded in AudioService before pause is called, so it is in
                // place when the pause is handled.
                AudioService.pauseReason = AudioService.PauseReason.PAUSE_BY_USER;
                MusicController.pause (appContext);
                break;
            case R.id.player_play_button:
                MusicController.play (appContext);
                break;
            case R.id.player_next_button:
                MusicController.next (appContext);
                break;
            case R.id.equalizer_button:
                showEqualizerDialog ();
                break;
            case R.id.shuffle_button:
                // Toggles the shared flag and updates the toast and icon to match. Only the flag
                // is stored; this code does not reorder songs.
                if (PlaybackState.shuffleEnabled)
                {
                    PlaybackState.shuffleEnabled = false;
                    Toast.makeText (MusicPlayerActivity.this, getResources ().getString (R.string.shuffle_off),
                            Toast.LENGTH_LONG).show ();
                    shuffleButton.setBackgroundResource (R.drawable.shuffle_off);
                }
                else
                {
                    PlaybackState.shuffleEnabled = true;
                    Toast.makeText (MusicPlayerActivity.this, getResources ().getString (R.string.shuffle_on),
                            Toast.LENGTH_LONG).show ();
                    shuffleButton.setBackgroundResource (R.drawable.shuffle_on);
                }
                break;
            case R.id.favorite_button:
                AppData.logDebug ("Favorite Called");
                // Adds the current song to favourites only if it is not there already; a song that
                // is already a favourite is left as is and never removed. When the favourites list
                // is null or empty, it adds directly. An add counts as done when addFavoriteSong
                // returns more than 0, and only then does the alert appear and the icon fill.
                if (PlaybackState.songs.size () > 0)
                {
                    Song currentSong = PlaybackState.songs.get (PlaybackState.currentIndex);
                    List<Song> favoriteSongs = AppData.getFavoriteSongs ();
                    if (currentSong != null)
                        if (favoriteSongs != null && favoriteSongs.size () > 0)
                        {
                            if (!favoriteSongs.contains (currentSong))
                                if (PlaylistDatabase.addFavoriteSong (currentSong, getApplicationContext ()) > 0)
                                {
                                    AppData.showAlertDialog (MusicPlayerActivity.this, getResources ().getString (R.string.favorite_song_added_message), false);
                                    favoriteButton.setBackgroundResource (R.drawable.favorite_fill);
                                }
                        }
                        else
                        {
                            if (PlaylistDatabase.addFavoriteSong (currentSong, getApplicationContext ()) > 0)
                            {
                                AppData.showAlertDialog (MusicPlayerActivity.this, getResources ().getString (R.string.favorite_song_added_message), false);
                                favoriteButton.setBackgroundResource (R.drawable.favorite_fill);
                            }
                        }
                }
                break;
        }
    }

    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_audio_player);
        // The application context outlives this activity, which is why it can sit in a static
        // field used by the click handlers and onResume.
        appContext = getApplicationContext ();
        initViews ();
    }

    /**
     * Closes an open equalizer dialog and detaches its view when the screen is destroyed.
     */
    public void onDestroy ()
    {
        AppData.logDebug("onDestroy Called");
        super.onDestroy ();
        if (equalizerDialog != null && equalizerDialog.isShowing ())
        {
            equalizerContainer.removeAllViews ();
            equalizerDialog.dismiss ();
        }
    }

    public void onPause ()
    {
        super.onPause ();
        // onBackPressed finishes the activity here, since this screen adds no fragment back-stack
        // entries, so the player closes whenever it leaves the foreground.
        onBackPressed ();
        if (equalizerDialog != null && equalizerDialog.isShowing ())
        {
            equalizerContainer.removeAllViews ();
            equalizerDialog.dismiss ();
        }
        AppData.logDebug("onPause Called");
    }

    /**
     * Song info is refreshed only while AudioService is running; the buttons are always refreshed
     * from PlaybackState.isPaused.
     */
    protected void onResume ()
    {
        super.onResume ();
        AppData.logDebug("onResume Called");
        if (AppData.isServiceRunning (AudioService.class.getName (), appContext))
            updateSongInfo ();
        updatePlayPauseButtons ();
    }
}
