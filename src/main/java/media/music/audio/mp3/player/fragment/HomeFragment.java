/*
 * Builds the home menu. setupMenuClicks finds nine menu tiles in the inflated layout and registers
 * the fragment itself as the click listener for each, and onClick picks the action by the clicked
 * view's id. Most tiles replace the current screen with a new fragment through
 * MainActivity.showFragment, passing a tag for it. The search tile first clears the stored search
 * term, and the rate tile opens the store page for this app.
 */
package media.music.audio.mp3.player.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;

/**
 * The fragment is the click listener itself, so one onClick serves every tile.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

/**
 * Function to set the click listeners on current view
 * */
    private void setupMenuClicks(View rootView) {
        // initializing menu views
        MainActivity.updateHeader(getActivity().getResources().getString(R.string.home), false);
        // Every id below must be present in fragment_main, since each lookup result is used
        // without a null check.
        LinearLayout genresLayout = (LinearLayout) rootView
                .findViewById(R.id.genres_linearlayout);
        genresLayout.setOnClickListener(this);

        LinearLayout billboardLayout = (LinearLayout) rootView
                .findViewById(R.id.billboard_linearlayout);
        billboardLayout.setOnClickListener(this);

        LinearLayout searchLayout = (LinearLayout) rootView
                .findViewById(R.id.search_linearlayout);
        searchLayout.setOnClickListener(this);

        LinearLayout myMusicLayout = (LinearLayout) rootView
                .findViewById(R.id.my_music_linearlayout);
        myMusicLayout.setOnClickListener(this);

        LinearLayout recentPlayLayout = (LinearLayout) rootView
                .findViewById(R.id.recent_linearlayout);
        recentPlayLayout.setOnClickListener(this);

        LinearLayout favouriteSongLayout = (LinearLayout) rootView
                .findViewById(R.id.favourite_linearlayout);
        favouriteSongLayout.setOnClickListener(this);

        LinearLayout playlistLayout = (LinearLayout) rootView
                .findViewById(R.id.playlist_linearlayout);
        playlistLayout.setOnClickListener(this);

        LinearLayout rateAppLayout = (LinearLayout) rootView
                .findViewById(R.id.rate_app_linearlayout);
        rateAppLayout.setOnClickListener(this);

        LinearLayout settingLayout = (LinearLayout) rootView
                .findViewById(R.id.setting_linearlayout);
        settingLayout.setOnClickListener(this);

    }

    // Fragment entry point method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);
        // Listeners are attached before the view is returned, so the menu responds as soon as it
        // is shown.
        setupMenuClicks(rootView);
        return rootView;
    }

    // Click event on menu item
    @Override
    public void onClick(View v) {

        // The id of the tapped tile selects the action; an id with no case falls to default and
        // does nothing.
        switch (v.getId()) {

            case R.id.genres_linearlayout:

                // Each navigation case creates a new fragment instance and passes true plus a tag
                // to showFragment.
                GenresFragment genresFragment = new GenresFragment();
                ((MainActivity) getActivity()).showFragment(genresFragment, true, "GenresFragment");
                break;

            case R.id.billboard_linearlayout:

                BillboardListFragment billboardFragment = new BillboardListFragment();
                ((MainActivity) getActivity()).showFragment(billboardFragment, true, "BillboardFragment");
                break;

            case R.id.search_linearlayout:
                // "MenuSearch" marks the search as opened from the menu, and the empty term makes
                // the search screen start without a query; Top100Fragment and GenresFragment set
                // other values.
                AppData.putSetting("from_search", "MenuSearch");
                AppData.putSetting("search_song", "");
                MusicSearchFragment searchFragment = new MusicSearchFragment();
                ((MainActivity) getActivity()).showFragment(searchFragment, true, "SearchFragment");
                break;

            case R.id.rate_app_linearlayout:
                // Without a network the alert is shown and no store page is opened.
                if(AppData.isNetworkAvailable(getActivity().getApplicationContext())){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String pkg = getActivity().getPackageName();
                    try {

                        // The market scheme opens the store app for this package. If no installed
                        // app handles it, startActivity throws ActivityNotFoundException, and the
                        // same intent is retried with the web URL, which a browser can open.
                        intent.setData(Uri.parse("market://details?id=" + pkg + "&hl=en"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + "&hl=en"));
                        startActivity(intent);
                    }
                }
                else{
                    String msg = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), msg, false);
                }

                break;

            case R.id.setting_linearlayout:
                SettingFragment settingFragment = new SettingFragment();
                ((MainActivity) getActivity()).showFragment(settingFragment, true, "SettingFragment");
                break;

            case R.id.recent_linearlayout:
                RecentFragment recentFragment = new RecentFragment();
                ((MainActivity) getActivity()).showFragment(recentFragment, true, "RecentPlayFragment");
                break;

            case R.id.favourite_linearlayout:
                FavoriteSongsFragment favoriteFragment = new FavoriteSongsFragment();
                ((MainActivity) getActivity()).showFragment(favoriteFragment, true, "FavouriteFragment");
                break;
            case R.id.my_music_linearlayout:
                MyMusicFragment myMusicFragment = new MyMusicFragment();
                ((MainActivity) getActivity()).showFragment(myMusicFragment, true, "MusicFragment");
                break;
            case R.id.playlist_linearlayout:
                PlaylistFragment playlistFragment = new PlaylistFragment();
                ((MainActivity) getActivity()).showFragment(playlistFragment, true, "PlaylistFragment");
                break;

            default:
                break;
        }

    }

}
