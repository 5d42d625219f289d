/*
 * Lists the songs of the album last chosen in AlbumFragment and starts playback when one is
 * tapped. The song list is read from AlbumFragment's static field when the view is built. The
 * adapter and host activity are kept in static fields so that refreshAdapter can redraw the list
 * from outside. A tap publishes the album list and position into PlaybackState and PlaybackIndex.
 * It then starts AudioService, restarts it, sends its handler a message, or opens
 * MusicPlayerActivity when the tapped song is already the current one.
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

public class AlbumSongFragment extends Fragment {
    /**
     * Replaced with the album list in setupView; the same reference is later handed to
     * PlaybackState.
     */
    private List<Song> songs = new ArrayList<Song>();
    private static MusicSongAdapter songAdapter;
    /**
     * Set in onCreateView before setupView; refreshAdapter does nothing until then, or once the
     * activity is finishing.
     */
    private static FragmentActivity activity;

/**
 * Function to refresh the data inside the adapter
 * */
    public static void refreshAdapter() {
        // The redraw is posted to the UI thread so callers on any thread can use this; the adapter
        // null check inside covers a call made before setupView has run.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    private void setupView(View rootView) {
        AppData.updateFailureCount(true);
        // update header
        MainActivity.updateHeader(getString(R.string.music_album), false);

        // Null if no album has been tapped yet; the adapter then receives null.
        songs = AlbumFragment.getAlbumSongs();
        if (songs != null) {
            if (songs.size() > 0) {

                // Overrides the generic header just set with the first song's album title; an
                // empty or null list keeps the generic one.
                MainActivity.updateHeader(songs.get(0).getAlbum(), false);
            }
        }
        ListView songListView = (ListView) rootView
                .findViewById(R.id.favorite_song_listview);

        songAdapter = new MusicSongAdapter(songs, getActivity()
                .getApplicationContext(), getActivity());
        songListView.setAdapter(songAdapter);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                AppData.logDebug("Item Position : " + position);
                // Without a network connection no playback state changes; the user gets the alert
                // in the else branch instead.
                if(AppData.isNetworkAvailable(getActivity())){
                    // The position and the list are published before any service call, so
                    // whichever path below runs, the service finds the song at
                    // PlaybackState.currentIndex.
                    PlaybackIndex.position = position;
                    PlaybackState.songs = songs;
                    PlaybackState.currentIndex = position;
                    PlaybackState.songSelected = true;
                    // Service not running: clear the paused flag and start it fresh.
                    if (!(AppData.isServiceRunning(AudioService.class.getName(),
                            getActivity().getApplicationContext()))) {
                        PlaybackState.isPaused = false;
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                AudioService.class);
                        getActivity().getApplicationContext().startService(intent);
                    } else {
                        // The service runs but has no handler to receive messages, so it is
                        // stopped and started again to pick up the new selection.
                        if (PlaybackState.handler == null) {
                            PlaybackState.isPaused = false;
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    AudioService.class);
                            getActivity().getApplicationContext()
                                    .stopService(intent);
                            getActivity().getApplicationContext().startService(intent);
                        } else {
                            // A handler exists: the tapped song is compared against the one
                            // tracked in AppData.currentTag.
                            Song positionSong = songs
                                    .get(position);
                            if (AudioService.getMediaPlayer() != null) {

                                // The same song is already loaded, so the full player screen opens
                                // instead of restarting playback; the id match ignores case.
                                if (positionSong.getId().equalsIgnoreCase(AppData.currentTag)) {
                                    Intent intent = new Intent(getActivity(),
                                            MusicPlayerActivity.class);
                                    startActivity(intent);

                                } else {
                                    // A different song: clearing the paused flag makes the service
                                    // play rather than stay paused.
                                    PlaybackState.isPaused = false;
                                    // Handler.obtainMessage never returns null, so only the
                                    // sendMessage branch can run. An empty message tells the
                                    // service to load PlaybackState.currentIndex.
                                    if (PlaybackState.handler
                                            .obtainMessage() != null) {
                                        PlaybackState.handler
                                                .sendMessage(PlaybackState.handler
                                                        .obtainMessage());
                                    } else {
                                        Intent intent = new Intent(
                                                getActivity().getApplicationContext(),
                                                AudioService.class);
                                        getActivity().getApplicationContext()
                                                .stopService(intent);
                                        getActivity().getApplicationContext()
                                                .startService(intent);
                                    }

                                }

                            } else {
                                // A handler exists but no MediaPlayer does yet; the same
                                // empty-message hand-off as the branch above is used.
                                PlaybackState.isPaused = false;
                                if (PlaybackState.handler
                                        .obtainMessage() != null) {
                                    PlaybackState.handler
                                            .sendMessage(PlaybackState.handler
                                                    .obtainMessage());
                                } else {
                                    Intent intent = new Intent(
                                            getActivity().getApplicationContext(),
                                            AudioService.class);
                                    getActivity().getApplicationContext()
                                            .stopService(intent);
                                    getActivity().getApplicationContext()
                                            .startService(intent);
                                }
                            }
                        }

                    }
                }
                else{
                    String msg = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), msg, false);
                }

            }
        });

    }

    // Entry point method for fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favorite, container,
                false);
        // Stored before setupView so refreshAdapter can reach the UI thread as soon as the adapter
        // exists.
        activity = getActivity();
        setupView(rootView);
        return rootView;
    }
}
