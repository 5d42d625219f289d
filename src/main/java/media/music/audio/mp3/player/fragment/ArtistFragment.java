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
 * Lists every artist found in the playlist songs as a grid; tapping one hands that artist's songs
 * to ArtistSongFragment through a static field.
 */
public class ArtistFragment extends Fragment{
    private Context context = null;

    /**
     * Static so ArtistSongFragment can read it after a fragment switch; it holds whatever list was
     * set last, across fragment instances.
     */
    private static List<Song> artistSongs = null;

    public static List<Song> getArtistSongs() {
        return artistSongs;
    }

    private void loadArtists(View rootView) {
        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();
        MainActivity.updateHeader(getString(R.string.music_artist), false);

        List<PlaylistSong> playlistSongList = AppData.getPlaylistSongs();

        // Keyed by the full artist name with its first letter upper-cased, not by a single
        // initial, so "abba" and "Abba" share one entry.
        final TreeMap<String, List<Song>> songsByInitial = new TreeMap<>();
        // Keeps first-seen order for the grid; positions here must match the adapter's list so a
        // tap finds the right key.
        final List<String> initials = new ArrayList<>();
        if (playlistSongList != null) {
            for (PlaylistSong playlistSong : playlistSongList) {

                String initial = playlistSong.getSong().getArtist();
                // Songs with a null artist are left out of the grid and the map.
                if (initial != null) {

                    // Capitalize the first letter of the artist name
                    if (initial.length() > 1){
                        initial = initial.substring(0,1).toUpperCase()+initial.substring(1);
                    }

                    // The first song of an artist creates the list and adds the name once to
                    // initials; later songs only append.
                    if (songsByInitial.containsKey(initial)) {
                        List<Song> songList = songsByInitial.get(initial);
                        songList.add(playlistSong.getSong());
                    } else {
                        List<Song> songList = new ArrayList<>();
                        songList.add(playlistSong.getSong());
                        songsByInitial.put(initial, songList);
                        initials.add(initial);
                    }
                }
            }
        }

        GridView favoriteListView = (GridView) rootView.findViewById(R.id.grid);
        AlbumArtistAdapter adapter = new AlbumArtistAdapter(initials,
                getActivity().getApplicationContext(), getActivity(), false);
        favoriteListView.setAdapter(adapter);

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The position indexes initials, the same list given to the adapter.
                String artistName = initials.get(position).toString();
                AppData.logAlways("Artist Name : "+artistName);
                if (songsByInitial.containsKey(artistName)) {
                    // Must be set before the new fragment is created, since ArtistSongFragment
                    // reads it in onCreateView.
                    setArtistSongs(songsByInitial.get(artistName));

                    Fragment newFragment = new ArtistSongFragment();
                    ((MainActivity) getActivity()).showFragment(newFragment, true,
                            "MusicArtistSongFragment");
                }
            }
        });
    }

    public static void setArtistSongs(List<Song> songs) {
        artistSongs = songs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        loadArtists(rootView);

        return rootView;
    }
}
