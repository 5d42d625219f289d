/*
 * Shows the song list that ArtistFragment last stored in its static field, headed by the first
 * song's artist, and starts or redirects playback when a row is tapped. onCreateView records the
 * hosting activity in a static field before building the list, and refreshAdapter uses that
 * activity and the static adapter so other code can redraw the rows on the UI thread. A tap writes
 * the shared list and index into PlaybackState and PlaybackIndex before AudioService is started,
 * restarted or messaged. Without a network, an alert is shown instead.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.MusicPlayerActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.MusicSongAdapter;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;

public class ArtistSongFragment extends Fragment {
    /**
     * Static so the static refreshAdapter can reach it; it holds whichever activity created this
     * kind of view last.
     */
    private static FragmentActivity activity;
    /**
     * Static for refreshAdapter; it is assigned only when a non-empty list is loaded, so it may
     * still point at an adapter from an earlier view.
     */
    private static MusicSongAdapter adapter;
    /**
     * Replaced in loadArtistSongs by ArtistFragment's list, and that same list is what a tap hands
     * to PlaybackState.songs.
     */
    private List<Song> songs = new ArrayList<>();


    /**
     * Callable from any thread: the notify is posted to the UI thread, and nothing happens while
     * no activity is recorded or it is finishing.
     */
    public static void refreshAdapter() {

        if(activity != null && !(activity.isFinishing())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The header is set twice: first to the generic artist title, then, when songs exist, to the
     * artist of the first song.
     */
    private void loadArtistSongs(View rootView) {
        AppData.updateFailureCount(true);
        MainActivity.updateHeader(getString(R.string.music_artist), false);
        // ArtistFragment's item click sets this field just before creating this fragment; if
        // nothing was set it is null.
        songs = ArtistFragment.getArtistSongs();

        ListView songListView = (ListView) rootView.findViewById(R.id.favorite_song_listview);
        // With a null or empty list no adapter is set and the list stays empty, though the click
        // listener below is still attached.
        if(songs != null && songs.size() > 0){
            MainActivity.updateHeader(songs.get(0).getArtist(), false);
            adapter = new MusicSongAdapter(songs,  getActivity().getApplicationContext(), getActivity());
            songListView.setAdapter(adapter);
        }

        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AppData.logDebug("Item Position : " + position);
                if(AppData.isNetworkAvailable(getActivity())) {
                    // The whole list and the tapped index travel through these shared fields, not
                    // through the intent, and are written before any service call.
                    PlaybackIndex.position = position;
                    PlaybackState.songs = songs;
                    PlaybackState.currentIndex = position;
                    PlaybackState.songSelected = true;
                    // Three paths follow: no running service starts it; a running service with a
                    // handler is messaged or just shown in the player; a running service without a
                    // handler is stopped and started again.
                    if (!AppData.isServiceRunning(AudioService.class.getName(), getActivity().getApplicationContext())) {
                        PlaybackState.isPaused = false;
                        Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                AudioService.class);
                        getActivity().getApplicationContext().startService(playbackIntent);

                    } else {
                        if(PlaybackState.handler != null) {
                            Song song = songs.get(position);
                            // A live media player means a song is loaded, so the tapped song's id
                            // is compared with AppData.currentTag, ignoring case.
                            if (AudioService.getMediaPlayer() !=null) {
                                // The selected song is already playing: just open the player
                                if (song.getId().equalsIgnoreCase(AppData.currentTag)) {
                                    Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
                                    startActivity(i);
                                } else {
                                    PlaybackState.isPaused = false;
                                    // The message carries no code or data of its own; the new
                                    // selection reaches the service only through the PlaybackState
                                    // fields set above.
                                    if(PlaybackState.handler.obtainMessage() != null) {
                                        PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                    } else {
                                        // Stopping and then starting the service is the fallback
                                        // way to begin the selected song.
                                        Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                                AudioService.class);
                                        getActivity().getApplicationContext().stopService(playbackIntent);
                                        getActivity().getApplicationContext().startService(playbackIntent);
                                    }
                                }
                            } else {
                                PlaybackState.isPaused = false;
                                if(PlaybackState.handler.obtainMessage() != null) {
                                    PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                } else {
                                    Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                            AudioService.class);
                                    getActivity().getApplicationContext().stopService(playbackIntent);
                                    getActivity().getApplicationContext().startService(playbackIntent);
                                }
                            }
                        } else {
                            // No handler is registered, so the running service is stopped and
                            // started again to play the selection.
                            PlaybackState.isPaused = false;
                            Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                    AudioService.class);
                            getActivity().getApplicationContext().stopService(playbackIntent);
                            getActivity().getApplicationContext().startService(playbackIntent);
                        }
                    }
                } else {
                    // Reached only when no network is available; nothing in PlaybackState is
                    // changed on this path.
                    String message = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), message, false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the favorite layout, which supplies the favorite_song_listview id read in
        // loadArtistSongs.
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Stored before loading so refreshAdapter can reach this activity as soon as the adapter
        // exists.
        activity = getActivity();
        loadArtistSongs(rootView);

        return rootView;
    }
}
