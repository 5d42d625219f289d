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

        // Keyed by the full artist name with its first letter upper-cased, so "abba" and "Abba"
        // share one entry.
        final TreeMap<String, List<Song>> songsByArtist = new TreeMap<>();
        // Keeps first-seen order for the grid; positions here must match the adapter's list so a
        // tap finds the right key.
        final List<String> artistNames = new ArrayList<>();
        if (playlistSongList != null) {
            for (PlaylistSong playlistSong : playlistSongList) {

                String artist = playlistSong.getSong().getArtist();
                // Songs with a null artist are left out of the grid and the map.
                if (artist != null) {

                    // Capitalize the first letter of the artist name
                    if (artist.length() > 1){
                        artist = artist.substring(0,1).toUpperCase()+artist.substring(1);
                    }

                    // The first song of an artist creates the list and adds the name once to
                    // artistNames; later songs only append.
                    if (songsByArtist.containsKey(artist)) {
                        List<Song> songList = songsByArtist.get(artist);
                        songList.add(playlistSong.getSong());
                    } else {
                        List<Song> songList = new ArrayList<>();
                        songList.add(playlistSong.getSong());
                        songsByArtist.put(artist, songList);
                        artistNames.add(artist);
                    }
                }
            }
        }

        GridView artistGridView = (GridView) rootView.findViewById(R.id.grid);
        AlbumArtistAdapter adapter = new AlbumArtistAdapter(artistNames,
                getActivity().getApplicationContext(), getActivity(), false);
        artistGridView.setAdapter(adapter);

        artistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The position indexes artistNames, the same list given to the adapter.
                String artistName = artistNames.get(position);
                AppData.logAlways("Artist Name : "+artistName);
                if (songsByArtist.containsKey(artistName)) {
                    // Must be set before the new fragment is created, since ArtistSongFragment
                    // reads it in onCreateView.
                    setArtistSongs(songsByArtist.get(artistName));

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
