/*
 * Runs one MediaPlayer for the whole app and plays PlaybackState.songs at
 * PlaybackState.currentIndex. onCreate creates the player and puts two main-thread handlers in
 * PlaybackState: an empty message on one plays the current index, and a string on the other plays
 * or pauses. playSong resets the player and prepares it asynchronously; onPrepared then takes
 * audio focus, starts playback and begins a once-a-second progress loop that feeds
 * PlaybackState.progressHandler. On completion the index advances, randomly when shuffle is on,
 * and playSong runs again. The player and instance are static, so screens reach them without
 * binding.
 */
package media.music.audio.mp3.player.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.MusicPlayerActivity;
import media.music.audio.mp3.player.PlayerApplication;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.fragment.AlbumSongFragment;
import media.music.audio.mp3.player.fragment.ArtistSongFragment;
import media.music.audio.mp3.player.fragment.FavoriteSongsFragment;
import media.music.audio.mp3.player.fragment.MusicSearchFragment;
import media.music.audio.mp3.player.fragment.PlaylistSongFragment;
import media.music.audio.mp3.player.fragment.RecentFragment;
import media.music.audio.mp3.player.fragment.SongFragment;
import media.music.audio.mp3.player.model.Song;

/**
 * Plays PlaybackState's songs from the song at PlaybackState.currentIndex. The lists and
 * MusicController set the songs and index, then start the service or send an empty message to
 * PlaybackState.handler; play and pause commands arrive on PlaybackState.controlHandler.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener
{
    public enum PauseReason
    {
        PAUSE_BY_USER, PAUSE_BY_FOCUS_LOSS
    }

    /**
     * Set in this class only when focus loss pauses playback; on regained focus, playback resumes
     * only while the value is PAUSE_BY_FOCUS_LOSS.
     */
    public static PauseReason pauseReason = null;

    private static final int PROGRESS_INTERVAL_MS = 1000;

    /**
     * instance and mediaPlayer are set in onCreate and nulled in onDestroy, so static callers must
     * check them for null.
     */
    private static AudioService instance = null;
    private static MediaPlayer mediaPlayer = null;
    /**
     * Built at most once per service lifetime by getEqualizerView and dropped in onDestroy.
     */
    private static LinearLayout equalizerView = null;

    private final Handler mainHandler = new Handler (Looper.getMainLooper ());
    private final Random random = new Random ();
    private Equalizer equalizer = null;
    /**
     * False from each reset until onPrepared; it guards start, pause, seek and the position reads.
     */
    private boolean prepared = false;

    /**
     * Sends the current ms, total ms and a 0 to 100 percent to the player screen. It reschedules
     * itself every second only while playing, so once playback stops the loop ends until control
     * or seekTo posts it again.
     */
    private final Runnable progressUpdate = new Runnable ()
    {
        public void run ()
        {
            if (mediaPlayer == null || !prepared)
                return;
            int current = mediaPlayer.getCurrentPosition ();
            int total = mediaPlayer.getDuration ();
            // Long arithmetic avoids int overflow: 200000 ms into a 250000 ms track gives 20000000
            // / 250000 = 80. A total of 0 or less gives 0.
            int progress = total > 0 ? (int) (current * 100L / total) : 0;
            if (PlaybackState.progressHandler != null)
                PlaybackState.progressHandler.obtainMessage (0, new Integer [] {current, total, progress}).sendToTarget ();
            if (mediaPlayer.isPlaying ())
                mainHandler.postDelayed (this, PROGRESS_INTERVAL_MS);
        }
    };

    public static AudioService getInstance ()
    {
        return instance;
    }

    public static MediaPlayer getMediaPlayer ()
    {
        return mediaPlayer;
    }

    /**
     * Moves the playing song to the point that the seek bar's progress stands for.
     */
    public static void seekTo (int progress, SeekBar seekBar)
    {
        if (instance != null && instance.prepared && seekBar.getMax () > 0)
        {
            // Maps seek-bar progress to milliseconds: progress 50 of max 100 on a 240000 ms track
            // seeks to 120000, and long math keeps the product from overflowing.
            mediaPlayer.seekTo ((int) ((long) progress * mediaPlayer.getDuration () / seekBar.getMax ()));
            // Removing before posting keeps a single progress loop and reports the new position at
            // once.
            instance.mainHandler.removeCallbacks (instance.progressUpdate);
            instance.mainHandler.post (instance.progressUpdate);
        }
    }

    /**
     * A view with one seek bar per equalizer band, built once on the player's audio session.
     */
    public static LinearLayout getEqualizerView ()
    {
        // Returns null while no service exists; otherwise it returns the same view on every call
        // until onDestroy.
        if (equalizerView == null && instance != null)
            equalizerView = instance.buildEqualizerView ();
        return equalizerView;
    }

    private LinearLayout buildEqualizerView ()
    {
        // Priority 0, attached to the current player's audio session.
        equalizer = new Equalizer (0, mediaPlayer.getAudioSessionId ());
        equalizer.setEnabled (true);
        final short minLevel = equalizer.getBandLevelRange () [0];
        short maxLevel = equalizer.getBandLevelRange () [1];
        short [] levels = equalizer.getProperties ().bandLevels;
        LinearLayout layout = new LinearLayout (this);
        layout.setOrientation (LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands (); band++)
        {
            TextView label = new TextView (this);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz.
            label.setText ((equalizer.getCenterFreq (band) / 1000) + " Hz");
            layout.addView (label);
            SeekBar seekBar = new SeekBar (this);
            // Seek bars start at 0, so levels are shifted by minLevel. With a range of -1500 to
            // 1500 millibels, for example, the bar spans 0 to 3000, and position 1500 sets level
            // 0.
            seekBar.setMax (maxLevel - minLevel);
            seekBar.setProgress (levels [band] - minLevel);
            // Copied to a final local so that each listener changes its own band.
            final short bandIndex = band;
            seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener ()
            {
                public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
                {
                    equalizer.setBandLevel (bandIndex, (short) (progress + minLevel));
                }

                public void onStartTrackingTouch (SeekBar seekBar)
                {
                }

                public void onStopTrackingTouch (SeekBar seekBar)
                {
                }
            });
            layout.addView (seekBar);
        }
        return layout;
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        instance = this;
        mediaPlayer = new MediaPlayer ();
        mediaPlayer.setOnPreparedListener (this);
        mediaPlayer.setOnCompletionListener (this);
        mediaPlayer.setOnErrorListener (this);
        // Bound to the main looper, so a message sent from any thread runs playSong on the main
        // thread.
        PlaybackState.handler = new Handler (Looper.getMainLooper ())
        {
            @Override
            public void handleMessage (Message msg)
            {
                playSong ();
            }
        };
        PlaybackState.controlHandler = new Handler (Looper.getMainLooper ())
        {
            @Override
            public void handleMessage (Message msg)
            {
                control ((String) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // Every start request, including one to a service that is already running, plays the
        // current index.
        playSong ();
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        return null;
    }

    /**
     * Plays the song at PlaybackState.currentIndex in PlaybackState.songs.
     */
    private void playSong ()
    {
        List<Song> songs = PlaybackState.songs;
        if (songs == null || songs.isEmpty ())
            return;
        // An out-of-range index, for example 5 in a 3-song list, falls back to the first song.
        if (PlaybackState.currentIndex < 0 || PlaybackState.currentIndex >= songs.size ())
            PlaybackState.currentIndex = 0;
        Song song = songs.get (PlaybackState.currentIndex);
        // The old progress loop is stopped and the player is marked unprepared before reset, so no
        // tick or command touches the player while it is idle.
        mainHandler.removeCallbacks (progressUpdate);
        prepared = false;
        mediaPlayer.reset ();
        // Recorded before preparing so lists can mark this song as current, and a tap on it in a
        // list opens the player instead of restarting it.
        AppData.currentTag = song.getId ();
        // Consumes the selection flag that a list set before signalling.
        PlaybackState.songSelected = false;
        try
        {
            mediaPlayer.setDataSource (song.getStreamUrl ());
            mediaPlayer.prepareAsync ();
            // Songs started by completion prepare without the dialog; a user's selection shows it
            // until onPrepared or onError dismisses it.
            if (!PlaybackState.autoPlay)
                PlayerApplication.showPreparingDialog (this);
        }
        catch (Exception e)
        {
            AppData.logDebug ("AudioService.playSong.Exception : " + e.getMessage ());
        }
        // Moves the song to the newest place in the recent songs and reloads that list.
        PlaylistDatabase.addRecentSong (song, this);
        refreshScreens ();
    }

    private void control (String command)
    {
        // Commands are matched against the localized play and pause strings, so senders must use
        // those same resources. Any other text changes nothing but still refreshes the buttons.
        if (getString (R.string.play).equals (command))
        {
            PlaybackState.isPaused = false;
            // Before onPrepared only the flag changes; onPrepared then starts playback and clears
            // isPaused regardless.
            if (prepared)
            {
                mediaPlayer.start ();
                mainHandler.removeCallbacks (progressUpdate);
                mainHandler.post (progressUpdate);
            }
        }
        else if (getString (R.string.pause).equals (command))
        {
            PlaybackState.isPaused = true;
            if (prepared)
                mediaPlayer.pause ();
        }
        MusicPlayerActivity.updatePlayPauseButtons ();
        MainActivity.updateNowPlayingAnimation ();
    }

    /**
     * Each call is a static hook on a screen; PlaylistSongFragment's hook, for one, does nothing
     * until it has an activity.
     */
    private void refreshScreens ()
    {
        SongFragment.refreshAdapter ();
        AlbumSongFragment.refreshAdapter ();
        ArtistSongFragment.refreshAdapter ();
        FavoriteSongsFragment.notifyListChanged ();
        PlaylistSongFragment.refreshAdapter ();
        RecentFragment.refreshSongList ();
        MusicSearchFragment.refreshList ();
        MusicPlayerActivity.refreshPlayback ();
        MainActivity.updateNowPlayingAnimation ();
    }

    @Override
    public void onPrepared (MediaPlayer player)
    {
        prepared = true;
        PlayerApplication.dismissPreparingDialog ();
        AudioManager audioManager = (AudioManager) getSystemService (Context.AUDIO_SERVICE);
        // Focus is requested on every prepare with this service as the listener, so losses and
        // gains reach onAudioFocusChange.
        audioManager.requestAudioFocus (this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start ();
        PlaybackState.isPaused = false;
        // Starts a fresh progress loop; playSong already removed any earlier one.
        mainHandler.post (progressUpdate);
        refreshScreens ();
    }

    /**
     * Moves on to the next song, or a random other one while shuffle is on, wrapping at the end.
     */
    @Override
    public void onCompletion (MediaPlayer player)
    {
        int size = PlaybackState.songs.size ();
        if (size == 0)
            return;
        if (PlaybackState.shuffleEnabled && size > 1)
            PlaybackState.currentIndex = (PlaybackState.currentIndex + 1 + random.nextInt (size - 1)) % size;
        else
            PlaybackState.currentIndex = (PlaybackState.currentIndex + 1) % size;
        // autoPlay is true only during this playSong call, which therefore skips the preparing
        // dialog.
        PlaybackState.autoPlay = true;
        playSong ();
        PlaybackState.autoPlay = false;
    }

    @Override
    public boolean onError (MediaPlayer player, int what, int extra)
    {
        AppData.logDebug ("AudioService.onError : " + what + ", " + extra);
        PlayerApplication.dismissPreparingDialog ();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onAudioFocusChange (int focusChange)
    {
        // Only transient losses, with or without ducking, pause here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        {
            if (prepared && mediaPlayer.isPlaying ())
            {
                pauseReason = PauseReason.PAUSE_BY_FOCUS_LOSS;
                control (getString (R.string.pause));
            }
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            // Resumes only a pause caused by focus loss, not one made for another reason.
            if (PlaybackState.isPaused && pauseReason == PauseReason.PAUSE_BY_FOCUS_LOSS)
                control (getString (R.string.play));
        }
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        // Stops the progress loop before the player is released, so no pending tick runs
        // afterwards.
        mainHandler.removeCallbacks (progressUpdate);
        PlayerApplication.dismissPreparingDialog ();
        ((AudioManager) getSystemService (Context.AUDIO_SERVICE)).abandonAudioFocus (this);
        if (equalizer != null)
            equalizer.release ();
        equalizer = null;
        // Dropped along with the equalizer, so the next service builds a view on its own player's
        // session.
        equalizerView = null;
        mediaPlayer.release ();
        mediaPlayer = null;
        instance = null;
        // Cleared so lists see a null handler and restart the service instead of messaging this
        // destroyed one.
        PlaybackState.handler = null;
        PlaybackState.controlHandler = null;
        MainActivity.updateNowPlayingAnimation ();
    }
}
