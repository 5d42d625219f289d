/*
 * Lists the song of every entry in AppData's playlist-song list and starts or redirects playback
 * when a row is tapped. onCreateView records the hosting activity in a static field before
 * loading, and refreshAdapter uses it with the static adapter so other code can redraw the rows on
 * the UI thread. A tap writes the shared list and index into PlaybackState and PlaybackIndex
 * before AudioService is started, restarted or messaged. Without a network, an alert is shown
 * instead.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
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
import media.music.audio.mp3.player.model.PlaylistSong;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;

public class SongFragment extends Fragment{

    private Context context = null;

    /**
     * Static so the static refreshAdapter can reach it; it holds whichever activity created this
     * kind of view last.
     */
    private static FragmentActivity activity;
    /**
     * Static for refreshAdapter; each call to loadSongs replaces it with the adapter for the new
     * view.
     */
    private static MusicSongAdapter adapter;
    /**
     * Rebuilt in loadSongs and handed to PlaybackState.songs on a tap, so its order fixes which
     * song an index means.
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
     * Unlike ArtistSongFragment, an adapter is set here even when the list is empty.
     */
    private void loadSongs(View rootView) {
        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();
        MainActivity.updateHeader(getString(R.string.music_song), false);

        List<PlaylistSong> playlistSongList = AppData.getPlaylistSongs();

        // A null list leaves songs empty, and the adapter shows no rows. songs starts anew,
        // as the view may be created again on the same instance.
        songs = new ArrayList<>();
        if(playlistSongList != null) {
            for (PlaylistSong playlistSong : playlistSongList) {
                // Songs keep the order of AppData's list, duplicates included, so a row position
                // equals the index into songs.
                songs.add(playlistSong.getSong());
            }
        }

        ListView songListView = (ListView) rootView.findViewById(R.id.favorite_song_listview);
        // The adapter gets the same list object that a tap later gives to PlaybackState.
        adapter = new MusicSongAdapter(songs,  getActivity().getApplicationContext(), getActivity());
        songListView.setAdapter(adapter);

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

        // Shares the favorite layout with ArtistSongFragment, which supplies the
        // favorite_song_listview id.
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Stored before loading so refreshAdapter can reach this activity as soon as the adapter
        // exists.
        activity = getActivity();
        loadSongs(rootView);

        return rootView;
    }
}
