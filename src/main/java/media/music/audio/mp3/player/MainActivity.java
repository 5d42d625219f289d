/*
 * Hosts the app's fragment container under a custom action bar, ads, and two header icons. When a
 * network is available, setupViews loads the ads and shows HomeFragment; otherwise it shows only
 * an alert. The title and icon views are kept in static fields so the public static updateHeader
 * and updateNowPlayingAnimation can change them without an activity reference, which means
 * setupViews must have run first or those calls hit null views. Lifecycle callbacks report
 * foreground state to PlayerApplication and close PlaylistDatabase on destroy. onUserInteraction
 * decides from AppData's failure count when to request an interstitial, and the listener set in
 * setupAds shows each one as soon as it loads.
 */
package media.music.audio.mp3.player;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.fragment.HomeFragment;
import media.music.audio.mp3.player.services.AudioService;

public class MainActivity extends FragmentActivity
{
    /**
     * Stays null when there was no network at startup, because only setupAds creates it;
     * onUserInteraction checks for null before loading.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * These three views are static so the static header methods can reach them; they are assigned
     * in setupViews and are null until then.
     */
    private static TextView titleTextView = null;
    private static ImageView countryImageView = null;
    private static ImageView nowPlayImageView = null;
    private AdView adView;

    /**
     * Sets the action bar to show only the custom layout, then sets up ads and the first fragment
     * when online, then wires the home and now-playing clicks. HomeFragment is added only when
     * savedInstanceState is null, because on recreation the fragment manager restores the existing
     * fragments itself.
     */
    private void setupViews (Bundle savedInstanceState)
    {
        ActionBar actionBar = getActionBar ();
        actionBar.setDisplayHomeAsUpEnabled (false);
        actionBar.setHomeButtonEnabled (true);
        actionBar.setDisplayShowTitleEnabled (false);
        actionBar.setDisplayShowCustomEnabled (true);
        actionBar.setCustomView (R.layout.custom_actionbar);
        actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable (ContextCompat.getDrawable (getApplicationContext (), R.drawable.custom_layout_selector));

        // Offline, no ads are set up and no fragment is shown, so interstitialAd and adView stay
        // null and only the alert appears.
        if (AppData.isNetworkAvailable (getApplicationContext ()))
        {
            setupAds ();
            if (savedInstanceState == null)
                showFragment (new HomeFragment (), false, "HomeFragment");
        }
        else
            AppData.showAlertDialog (MainActivity.this, getResources ()
                    .getString (R.string.internet_message), true);

        titleTextView = (TextView) findViewById (R.id.title_textview);
        LinearLayout homeLinearLayout = (LinearLayout) findViewById (R.id.home_linearlayout);
        // If no fragment tagged "HomeFragment" exists, the click does nothing. If one exists but
        // is hidden behind another fragment, a new home is shown. If it is already visible, a
        // toast says so.
        homeLinearLayout.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                FragmentManager manager = getSupportFragmentManager ();
                Fragment fragment = manager
                        .findFragmentByTag ("HomeFragment");
                // The unbraced else pairs with the inner if, so the toast appears only when the
                // home fragment is found and visible.
                if (fragment != null)
                    if (!fragment.isVisible ())
                    {
                        // Pops the back stack up to and including the "HomeFragment" entry before a
                        // fresh one is shown on the back stack.
                        manager.popBackStack ("HomeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        HomeFragment homeFragment = new HomeFragment ();
                        showFragment (homeFragment, true, "HomeFragment");
                    }
                    else
                        Toast.makeText (getApplicationContext (), "Already on Home",
                                Toast.LENGTH_LONG).show ();
            }
        });

        countryImageView = (ImageView) findViewById (R.id.country_imageview);
        countryImageView.setVisibility (View.GONE);
        nowPlayImageView = (ImageView) findViewById (R.id.now_play_imageview);
        // Opens the player screen only while AudioService is running; otherwise the tap is
        // ignored.
        nowPlayImageView.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                if (AppData.isServiceRunning (AudioService.class.getName (),
                        getApplicationContext ()))
                {
                    Intent intent = new Intent (MainActivity.this, MusicPlayerActivity.class);
                    startActivity (intent);
                }
            }
        });
    }

    /**
     * Sets the title. search true shows the country icon and hides the now-playing icon; false
     * does the reverse and syncs the animation as updateNowPlayingAnimation does. The now-playing
     * drawable must be an AnimationDrawable, or the cast throws ClassCastException.
     */
    public static void updateHeader (String title, boolean search)
    {
        titleTextView.setText (title);
        if (search)
        {
            countryImageView.setVisibility (View.VISIBLE);
            nowPlayImageView.setVisibility (View.GONE);
        }
        else
        {
            countryImageView.setVisibility (View.GONE);
            nowPlayImageView.setVisibility (View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) nowPlayImageView.getDrawable ();
            // The animation runs only when a media player exists and is playing; a null or paused
            // player stops it.
            if (AudioService.getMediaPlayer () != null)
            {
                if (AudioService.getMediaPlayer ().isPlaying ())
                    frameAnimation.start ();
                else
                    frameAnimation.stop ();
            }
            else
                frameAnimation.stop ();
        }
    }

    /**
     * Syncs only the animation with the player state and leaves the title and icon visibility
     * unchanged.
     */
    public static void updateNowPlayingAnimation ()
    {
        AnimationDrawable frameAnimation = (AnimationDrawable) nowPlayImageView.getDrawable ();
        if (AudioService.getMediaPlayer () != null)
        {
            if (AudioService.getMediaPlayer ().isPlaying ())
                frameAnimation.start ();
            else
                frameAnimation.stop ();
        }
        else
            frameAnimation.stop ();
    }

    /**
     * Initializes the ads SDK, creates the interstitial, and loads the banner. The interstitial is
     * not loaded here; only onUserInteraction requests it.
     */
    private void setupAds () // Setup Ads
    {
        MobileAds.initialize (MainActivity.this, getResources ().getString (R.string.interstitial_key));
        interstitialAd = new InterstitialAd (getApplicationContext ());
        interstitialAd.setAdUnitId (getResources ().getString (R.string.interstitial_key));
        AdRequest adRequest = new AdRequest.Builder ().addTestDevice ("").build ();

        adView = (AdView) findViewById (R.id.ad_view);
        adView.loadAd (adRequest);
        // The banner is hidden when loading fails and shown when it succeeds.
        adView.setAdListener (new AdListener ()
        {
            public void onAdFailedToLoad (int errorCode)
            {
                adView.setVisibility (View.GONE);
            }

            public void onAdLoaded ()
            {
                adView.setVisibility (View.VISIBLE);
            }
        });

        // Shows the interstitial as soon as it loads, so each successful loadAd from
        // onUserInteraction ends in a display; failures are only logged.
        interstitialAd.setAdListener (new AdListener ()
        {
            public void onAdLoaded ()
            {
                if (interstitialAd.isLoaded ())
                    interstitialAd.show ();
            }

            public void onAdFailedToLoad (int errorCode)
            {
                Log.v ("FreeMusicPlayer", "Error Code : " + errorCode);
            }
        });
    }

    /**
     * Replaces whatever fragment is in the main container, using the from_up and from_down
     * animations.
     */
    public void showFragment (Fragment fragment, boolean addToBackStack, String tag)
    {
        FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();
        transaction.setCustomAnimations (R.anim.from_up, R.anim.from_down);
        transaction.replace (R.id.main_frame_container, fragment, tag);
        // Only back-stacked transactions can be popped by Back; the initial HomeFragment is added
        // without one. Entries are named by the tag, so the home click can pop by name.
        if (addToBackStack)
            transaction.addToBackStack (tag);
        transaction.commit ();
    }

    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content is set.
        getWindow ().requestFeature (Window.FEATURE_ACTION_BAR);
        setContentView (R.layout.activity_main);
        // The saved playlists, favourites and recent songs are read back when the app starts.
        AppData.loadPlaylists (getApplicationContext ());
        AppData.loadPlaylistSongs (getApplicationContext ());
        AppData.loadFavorites (getApplicationContext ());
        AppData.loadRecentSongs (getApplicationContext ());
        setupViews (savedInstanceState);
    }

    /**
     * Marks the app as not in the foreground and closes the playlist database when this activity
     * goes away.
     */
    protected void onDestroy ()
    {
        super.onDestroy ();
        AppData.logDebug("onDestroy Called");
        PlayerApplication.markDestroyed ();
        PlaylistDatabase.close ();
    }

    protected void onPause ()
    {
        super.onPause ();
        PlayerApplication.markPaused ();
    }

    protected void onResume ()
    {
        super.onResume ();
        PlayerApplication.markForeground ();
        AppData.logDebug("onResume Called");
    }

    /**
     * Runs on every touch or key event. When the failure count is above 2 and AppData.loading is
     * true, it clears loading and requests one interstitial; clearing the flag stops repeats until
     * it is set again. Otherwise, when the count is above 9, it requests one and calls
     * updateFailureCount(false). Example: a count of 3 with loading true takes the first branch; a
     * count of 10 with loading false takes the second; a count of 10 with loading true takes only
     * the first, because of the else-if.
     */
    public void onUserInteraction ()
    {
        super.onUserInteraction ();

        int failureCount = AppData.getFailureCount ();
        if (failureCount > 2 && AppData.loading)
        {
            AppData.loading = false;
            // interstitialAd is null when setupAds never ran because the app started offline.
            if (interstitialAd != null)
                interstitialAd.loadAd (new AdRequest.Builder ().build ());
        }
        else if (failureCount > 9)
        {
            if (interstitialAd != null)
                interstitialAd.loadAd (new AdRequest.Builder ().build ());
            AppData.updateFailureCount (false);
        }
    }
}
