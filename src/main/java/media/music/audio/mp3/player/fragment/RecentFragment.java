/*
 * Lists recently played songs and starts or switches playback when one is tapped. onCreateView
 * stores the host activity in a static field and calls setupListView, which takes the list from
 * AppData, binds it to a RecentSongAdapter and installs the click handler. A tap writes the chosen
 * list and index into the static PlaybackState and PlaybackIndex fields. It then starts
 * AudioService, restarts it, opens MusicPlayerActivity or signals PlaybackState.handler, depending
 * on whether the service, handler and player exist. refreshSongList lets other code redraw the
 * list through the shared static adapter and activity.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import media.music.audio.mp3.player.adapter.RecentSongAdapter;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;

public class RecentFragment extends android.support.v4.app.Fragment {

    // Arraylist contains Song Data
    private List<Song> songs = new ArrayList<>();
    /**
     * Static so the static refreshSongList can reach it. It stays null until a non-empty list has
     * been shown.
     */
    private static RecentSongAdapter songAdapter = null;
    private static android.support.v4.app.FragmentActivity activity = null;
    private Context appContext = null;

    /**
     * Refresh Song List
     */
    public static void refreshSongList() {
        // Skips the refresh when no view has been created yet or the host is finishing.
        // runOnUiThread lets callers on any thread use this, since notifyDataSetChanged has to run
        // on the UI thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Find And Setup List View With Data
     */
    private void setupListView(View rootView) {

        AppData.setFragmentOpened(true);
        appContext = getActivity().getApplicationContext();
        MainActivity.updateHeader(getString(R.string.recent), false);

        //Get Data From Global Application Class
        songs = AppData.getRecentSongs();

        //Find ListView
        ListView song_listview = (ListView) rootView.findViewById(R.id.favorite_song_listview);

        // With a null or empty list no adapter is attached, so the ListView stays empty and
        // songAdapter keeps whatever value it had before.
        if (songs != null && songs.size() > 0) {
            songAdapter = new RecentSongAdapter(songs, getActivity().getApplicationContext(), getActivity());
            song_listview.setAdapter(songAdapter);
        }

        //ListView Item click Listener
        song_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {


                AppData.logDebug("Item Position : " + position);

                boolean is_connected = AppData.isNetworkAvailable(getActivity());
                if (is_connected) {

                    // The tapped position indexes the same songs list the adapter shows, so the
                    // service can find the track through currentIndex. For example, tapping the
                    // third row sets both index fields to 2.
                    PlaybackIndex.position = position;
                    PlaybackState.songs = songs;
                    PlaybackState.currentIndex = position;
                    PlaybackState.songSelected = true;

                    //If music service is not running then start service
                    //Else play next the song
                    boolean is_service_running = AppData.isServiceRunning(AudioService.class.getName(), getActivity().getApplicationContext());

                    // With no service running, it is started with isPaused cleared so it begins
                    // from the selection just written.
                    if (!is_service_running) {

                        //Start Service
                        PlaybackState.isPaused = false;
                        Intent playerIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                        getActivity().getApplicationContext().startService(playerIntent);

                    } else {


                        // A running service with no handler cannot be signalled, so it is stopped
                        // and started again to pick up the new selection.
                        if (PlaybackState.handler == null) {

                            PlaybackState.isPaused = false;
                            getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), AudioService.class));
                            Intent playerIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                            getActivity().getApplicationContext().startService(playerIntent);

                        } else {

                            // Next Song
                            Song song = songs.get(position);
                            //Check whether the player exists
                            if (AudioService.getMediaPlayer() != null) {

                                // Tapping the track whose id matches AppData.currentTag, compared
                                // ignoring case, only opens the player screen and leaves playback
                                // as it is.
                                if (song.getId().equalsIgnoreCase(AppData.currentTag)) {
                                    Intent new_intent = new Intent(getActivity(), MusicPlayerActivity.class);
                                    startActivity(new_intent);

                                } else {
                                    PlaybackState.isPaused = false;
                                    // Sends an empty message to PlaybackState.handler to signal
                                    // the new selection. The else branch restarts the service
                                    // instead.
                                    if (PlaybackState.handler.obtainMessage() != null) {
                                        PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                    } else {
                                        getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), AudioService.class));
                                        Intent playerIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                                        getActivity().getApplicationContext().startService(playerIntent);
                                    }
                                }
                            } else {
                                // With no media player yet, the same handler signal is used as
                                // when a different song is chosen.
                                PlaybackState.isPaused = false;
                                if (PlaybackState.handler.obtainMessage() != null) {
                                    PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                } else {
                                    getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), AudioService.class));
                                    Intent playerIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                                    getActivity().getApplicationContext().startService(playerIntent);
                                }
                            }
                        }
                    }
                } else {
                    // Without a network connection, no playback state changes; only an alert is
                    // shown.
                    String message = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), message, false);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        // Stored before setupListView so that refreshSongList can post to this activity.
        activity = getActivity();

        setupListView(rootView);

        return rootView;
    }


}
