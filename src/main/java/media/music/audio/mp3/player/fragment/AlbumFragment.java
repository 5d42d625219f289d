/*
 * Builds an album grid from the current playlist. setupView walks AppData's playlist songs, groups
 * them by album title and hands the list of album names to an AlbumArtistAdapter. The map from
 * title to songs stays with the click listener. On a tap, the listener stores that album's songs
 * in the static albumSongs and opens AlbumSongFragment, which reads them back through
 * getAlbumSongs. The static field is the only link between the two screens, so it must be set
 * before the song screen is shown.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.AlbumArtistAdapter;
import media.music.audio.mp3.player.model.PlaylistSong;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.control.AppData;

/**
 * Groups the playlist songs into albums and shows them as a grid. A tapped album's songs go to
 * AlbumSongFragment through the static albumSongs.
 */
public class AlbumFragment extends Fragment {
    /**
     * Shared with AlbumSongFragment; holds the song list of the last tapped album, or null until a
     * tile has been tapped.
     */
    private static List<Song> albumSongs = null;
    private Context context = null;
    /**
     * Static, so it refers to the adapter of the most recently created grid.
     */
    private static AlbumArtistAdapter albumAdapter = null;

 /**
 * Function to get the list of album song
  * */
    public static List<Song> getAlbumSongs() {
        return albumSongs;
    }

  /**
  * Function to set list of album songs
   * */
    public static void setAlbumSongs(List<Song> albumSongs) {
        AlbumFragment.albumSongs = albumSongs;
    }

    /**
     * Called once per onCreateView, so the grouping is rebuilt from the playlist each time the
     * view is created.
     */
    private void setupView(View rootView) {
        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();

        // Update header
        MainActivity.updateHeader(getString(R.string.music_album), false);

        List<PlaylistSong> playlistSongs = AppData.getPlaylistSongs();
        // The sorted map is used only for lookup; the grid order comes from albumNames.
        TreeMap<String, List<Song>> albumMap = new TreeMap<String, List<Song>>();
        // Album names in order of first appearance in the playlist, one entry per distinct key;
        // grid positions index into this list.
        List<String> albumNames = new ArrayList<String>();

        // Map contain all the album with corresponding song in it

        if (playlistSongs != null) {
            for (PlaylistSong playlistSong : playlistSongs) {
                String songAlbum = playlistSong.getSong().getAlbum();

                // Songs with a null album are left out of every group.
                if (songAlbum != null) {
                    // Only the first letter is upper-cased, so "rock" and "Rock" share one group
                    // while "rOCK" does not; a one-letter title is kept as is, and an empty title
                    // still forms its own group.
                    if (songAlbum.length() > 1) {
                        songAlbum = songAlbum.substring(0, 1).toUpperCase() + songAlbum.substring(1);
                    }
                    // A repeated title appends to the existing list, keeping playlist order within
                    // the album; a new title creates a list and is added once to albumNames, so
                    // names and map keys stay in step.
                    if (albumMap.containsKey(songAlbum)) {
                        List<Song> songList = albumMap.get(songAlbum);
                        songList.add(playlistSong.getSong());

                    } else {
                        List<Song> songList = new ArrayList<Song>();
                        songList.add(playlistSong.getSong());
                        albumMap.put(songAlbum, songList);
                        albumNames.add(songAlbum);
                    }

                }

            }
        }

        GridView gridView = (GridView) rootView.findViewById(R.id.grid);

        albumAdapter = new AlbumArtistAdapter(albumNames, getActivity()
                .getApplicationContext(), getActivity(), true);

        gridView.setAdapter(albumAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The position maps straight to albumNames because the adapter was built from the
                // same list.
                String albumName = albumNames.get(position);
                AppData.logAlways("Album Name : " + albumName);

                if (albumMap.containsKey(albumName)) {
                    List<Song> items = albumMap.get(albumName);

                    // Send List to AlbumSongFragment so that it could load song
                    // in listview
                    setAlbumSongs(items);

                    // The songs are stored before the fragment is created, since AlbumSongFragment
                    // reads them when its view is built.
                    AlbumSongFragment albumSongFragment = new AlbumSongFragment();
                    ((MainActivity) getActivity()).showFragment(albumSongFragment, true, "MusicAlbumSongFragment");
                }

            }
        });

    }

    // Fragment entry point method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_album, container,
                false);
        setupView(rootView);
        return rootView;
    }

}
