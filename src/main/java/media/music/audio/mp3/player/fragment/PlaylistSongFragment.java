/*
 * Shows the songs of the playlist whose id is in PlaybackState.playlistId and starts playback when
 * a row is tapped. onCreateView keeps the host activity in a static field and builds the list. The
 * adapter is also static, so AudioService can redraw the rows through refreshAdapter without
 * holding the fragment. A tap copies the list and row into PlaybackState and then either starts
 * AudioService or sends its handler an empty message so that it plays the new index. Tapping the
 * song that is already playing only opens the player screen.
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
import java.util.Map;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.MusicPlayerActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.SongListAdapter;
import media.music.audio.mp3.player.model.Playlist;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;

public class PlaylistSongFragment extends Fragment {
    private Context context = null;

    /**
     * Static so refreshAdapter works without a fragment instance; each onCreateView replaces it
     * with the latest host activity.
     */
    private static FragmentActivity activity;
    private static SongListAdapter adapter;
    private List<Song> songs = new ArrayList<>();


    /**
     * Redraws the rows after the playing song changes. It runs on the UI thread and does nothing
     * before the first onCreateView or once the host activity is finishing.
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
     * Looks up the playlist's name and songs in AppData and wires up the list view. When the map
     * has no entry for the playlist, songs stays the empty list and no rows are shown.
     */
    private void loadPlaylistSongs(View rootView) {
        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();
        // A generic title is set first, so the header still reads something if no playlist matches
        // the id below.
        MainActivity.updateHeader(getString(R.string.playlist), false);

        List<Playlist> playlists = AppData.getPlaylists();

        // Show the name of the selected playlist in the header
        if(playlists!=null) {
            for (Playlist playlist : playlists) {
                // Compares the playlist's long id with the int in PlaybackState; the first match
                // sets the header.
                if (playlist.getId() == PlaybackState.playlistId) {
                    MainActivity.updateHeader(playlist.getName(), false);
                    break;
                }
            }
        }

        Map<String, List<Song>> songListMap = AppData.getSongsByPlaylist();
        if(songListMap!=null) {
            String playlistId = String.valueOf(PlaybackState.playlistId);
            if (songListMap.containsKey(playlistId)) {
                // The list from the map is used as is; the adapter and, after a tap,
                // PlaybackState.songs refer to this same object.
                songs = songListMap.get(playlistId);
            }
        }

        // The fragment reuses the favourites layout, so the list view keeps that layout's id.
        ListView songListView = (ListView) rootView.findViewById(R.id.favorite_song_listview);
        adapter = new SongListAdapter(songs, getActivity().getApplicationContext(), getActivity());
        songListView.setAdapter(adapter);

        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AppData.logDebug("Item Position : " + position);
                PlaybackIndex.position = position;
                // Songs and index are set before the service is started or signalled, because
                // AudioService.playSong reads them; for example, tapping row 3 makes it play
                // songs.get(3).
                PlaybackState.songs = songs;
                PlaybackState.currentIndex = position;
                PlaybackState.songSelected = true;
                // With no running service, starting it runs onStartCommand, which plays the
                // selected index.
                if (!AppData.isServiceRunning(AudioService.class.getName(), getActivity().getApplicationContext())) {
                    PlaybackState.isPaused = false;
                    Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                            AudioService.class);
                    getActivity().getApplicationContext().startService(playbackIntent);

                } else {
                    // Without the service's handler, the final branch stops and starts the
                    // service, so onStartCommand plays the selection.
                    if(PlaybackState.handler != null) {
                        Song song = songs.get(position);
                        if (AudioService.getMediaPlayer() !=null) {
                            // The selected song is already playing: just open the player
                            if (song.getId().equalsIgnoreCase(AppData.currentTag)) {
                                Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
                                startActivity(i);
                            } else {
                                // Clears the pause flag so the player screen shows the playing
                                // state; the empty message makes the service call playSong.
                                PlaybackState.isPaused = false;
                                if(PlaybackState.handler.obtainMessage() != null) {
                                    PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                } else {
                                    Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                            AudioService.class);
                                    getActivity().getApplicationContext().stopService(playbackIntent);
                                    // Restarting the service leads to onStartCommand, which plays
                                    // the index set above.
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
                        PlaybackState.isPaused = false;
                        Intent playbackIntent = new Intent(getActivity().getApplicationContext(),
                                AudioService.class);
                        getActivity().getApplicationContext().stopService(playbackIntent);
                        getActivity().getApplicationContext().startService(playbackIntent);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Set before loadPlaylistSongs creates the adapter, so refreshAdapter has an activity to
        // run on as soon as there is something to redraw.
        activity = getActivity();
        loadPlaylistSongs(rootView);

        return rootView;
    }
}
