/*
 * A menu screen with three rows, for songs, albums and artists, each opening the matching fragment
 * through MainActivity.showFragment under its own tag. onCreateView inflates the layout and wires
 * all three rows to this fragment's single onClick, which picks the target by view id.
 */
package media.music.audio.mp3.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;

public class MyMusicFragment extends Fragment implements View.OnClickListener{


    /**
     * Also resets the header to the music title each time the view is created, since child screens
     * change it.
     */
    private void setupClickListeners(View rootView){

        MainActivity.updateHeader(getActivity().getResources().getString(R.string.music), false);
        LinearLayout songLinearLayout = (LinearLayout) rootView.findViewById(R.id.song_linearlayout);
        songLinearLayout.setOnClickListener(this);

        LinearLayout albumLinearLayout = (LinearLayout) rootView.findViewById(R.id.album_linearlayout);
        albumLinearLayout.setOnClickListener(this);

        LinearLayout artistLinearLayout = (LinearLayout) rootView.findViewById(R.id.artist_linearlayout);
        artistLinearLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_music, container, false);
        setupClickListeners(rootView);

        return rootView;
    }

    @Override
    public void onClick(View view) {

        Fragment newFragment = null;
        // Any other view id leaves newFragment null and does nothing; the true flag and the tag
        // are passed on for MainActivity to handle.
        switch (view.getId()){
            case R.id.song_linearlayout:
                newFragment = new SongFragment();
                ((MainActivity)getActivity()).showFragment(newFragment, true, "MusicSongFragment");
                break;
            case R.id.album_linearlayout:
                newFragment = new AlbumFragment();
                ((MainActivity)getActivity()).showFragment(newFragment, true, "MusicAlbumFragment");
                break;
            case R.id.artist_linearlayout:
                newFragment = new ArtistFragment();
                ((MainActivity)getActivity()).showFragment(newFragment, true, "MusicArtistFragment");
                break;
        }
    }
}
