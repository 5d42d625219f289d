/*
 * Exercises the Home screen's navigation and header controls through the UI. Each tile opens its
 * fragment and back returns Home. The rate-app tile starts a store intent, a web intent or shows
 * the internet alert. The home button pops back to Home or only toasts. The now-playing icon
 * depends on the service being listed as running, the country dialog keeps its pick across
 * launches, and ad failures are counted after ten screens. Each click is followed by Harness.idle
 * so fragment transactions, dialogs and service starts have run before anything is asserted.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.fragment.BillboardListFragment;
import media.music.audio.mp3.player.fragment.FavoriteSongsFragment;
import media.music.audio.mp3.player.fragment.GenresFragment;
import media.music.audio.mp3.player.fragment.HomeFragment;
import media.music.audio.mp3.player.fragment.MusicSearchFragment;
import media.music.audio.mp3.player.fragment.MyMusicFragment;
import media.music.audio.mp3.player.fragment.PlaylistFragment;
import media.music.audio.mp3.player.fragment.RecentFragment;
import media.music.audio.mp3.player.fragment.SettingFragment;
import media.music.audio.mp3.player.services.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith (RobolectricTestRunner.class)
public class HomeTest
{
    // Without the idle, fragment commits posted by the click would not yet be seen by screen and
    // title.
    private static void click (MainActivity activity, int id)
    {
        activity.findViewById (id).performClick ();
        Harness.idle ();
    }

    private static Fragment screen (MainActivity activity)
    {
        // The fragment now in the main frame, which is what each tile replaces.
        return activity.getSupportFragmentManager ().findFragmentById (R.id.main_frame_container);
    }

    private static String title (MainActivity activity)
    {
        return ((TextView) activity.findViewById (R.id.title_textview)).getText ().toString ();
    }

    private static int resourceOf (ImageView image)
    {
        // Lets flags be compared by the resource id their drawable was inflated from rather than
        // by the drawable object.
        return shadowOf (image.getDrawable ()).getCreatedFromResId ();
    }

    private static void handle (String scheme, String name)
    {
        // Registers an activity that answers VIEW intents with the given scheme, so such an intent
        // from the app resolves; the package name is arbitrary.
        ComponentName handler = new ComponentName ("store.or.browser", name);
        IntentFilter filter = new IntentFilter (Intent.ACTION_VIEW);
        filter.addCategory (Intent.CATEGORY_DEFAULT);
        filter.addDataScheme (scheme);
        shadowOf (Harness.app ().getPackageManager ()).addActivityIfNotPresent (handler);
        shadowOf (Harness.app ().getPackageManager ()).addIntentFilterForActivity (handler, filter);
    }

    @Test
    public void eachTileOpensItsScreenWithItsTitle () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        // Each row holds the tile id, the fragment it must show and its title; a null title is not
        // checked.
        Object [][] tiles = {
                {R.id.genres_linearlayout, GenresFragment.class, "Genres"},
                {R.id.billboard_linearlayout, BillboardListFragment.class, null},
                {R.id.search_linearlayout, MusicSearchFragment.class, null},
                {R.id.my_music_linearlayout, MyMusicFragment.class, "My Music"},
                {R.id.recent_linearlayout, RecentFragment.class, "Recent"},
                {R.id.favourite_linearlayout, FavoriteSongsFragment.class, "Favourites"},
                {R.id.playlist_linearlayout, PlaylistFragment.class, "Playlists"},
                {R.id.setting_linearlayout, SettingFragment.class, "Settings"}};
        for (Object [] tile : tiles)
        {
            click (activity, (Integer) tile [0]);
            assertEquals (tile [1], screen (activity).getClass ());
            if (tile [2] != null)
                assertEquals (tile [2], title (activity));
            // Only the genres screen shows the country flag in the header and hides the
            // now-playing icon; every other screen does the reverse.
            boolean genres = tile [1] == GenresFragment.class;
            assertEquals (genres ? View.VISIBLE : View.GONE, activity.findViewById (R.id.country_imageview).getVisibility ());
            assertEquals (genres ? View.GONE : View.VISIBLE, activity.findViewById (R.id.now_play_imageview).getVisibility ());
            // Back must restore HomeFragment, its title and a hidden flag, so each tile in turn is
            // opened from Home.
            activity.onBackPressed ();
            Harness.idle ();
            assertEquals (HomeFragment.class, screen (activity).getClass ());
            assertEquals ("Home", title (activity));
            assertEquals (View.GONE, activity.findViewById (R.id.country_imageview).getVisibility ());
        }
    }

    @Test
    public void rateAppOpensTheStorePageOrTheWebPageOrTheInternetAlert () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        // With this set, startActivity fails unless some activity resolves the intent, so which
        // intent the app sends depends on the handlers registered below.
        shadowOf (Harness.app ()).checkActivities (true);
        handle ("https", "Browser");
        String query = "details?id=media.music.audio.mp3.player&hl=en";
        click (activity, R.id.rate_app_linearlayout);
        // With only an https handler, the app falls back to the web page for the same query.
        assertEquals ("https://play.google.com/store/apps/" + query,
                shadowOf (activity).getNextStartedActivity ().getDataString ());

        // Once a market handler exists that intent is used, and just one activity is started, so
        // the web page isn't launched as well.
        handle ("market", "Store");
        click (activity, R.id.rate_app_linearlayout);
        Intent store = shadowOf (activity).getNextStartedActivity ();
        assertEquals (Intent.ACTION_VIEW, store.getAction ());
        assertEquals ("market://" + query, store.getDataString ());
        assertNull (shadowOf (activity).getNextStartedActivity ());

        // Offline, no intent is started at all; the same alert as at launch appears, but here OK
        // only closes it and the activity keeps running.
        Harness.setOnline (false);
        click (activity, R.id.rate_app_linearlayout);
        assertNull (shadowOf (activity).getNextStartedActivity ());
        Dialog alert = ShadowDialog.getLatestDialog ();
        assertEquals (activity.getString (R.string.internet_message),
                ((TextView) alert.findViewById (R.id.alert_message_textview)).getText ().toString ());
        alert.findViewById (R.id.ok_button).performClick ();
        assertFalse (alert.isShowing ());
        assertFalse (activity.isFinishing ());
    }

    @Test
    public void homeButtonBringsHomeBackOrSaysAlreadyOnHome () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        click (activity, R.id.home_linearlayout);
        // Tapping home while Home is already shown only toasts.
        assertEquals ("Already on Home", ShadowToast.getTextOfLatestToast ());

        click (activity, R.id.setting_linearlayout);
        click (activity, R.id.policy_linearlayout);
        assertEquals ("Privacy Policy", title (activity));
        // Cleared so the null check below proves this home tap showed no toast.
        ShadowToast.reset ();
        click (activity, R.id.home_linearlayout);
        assertEquals (HomeFragment.class, screen (activity).getClass ());
        assertTrue (screen (activity).isVisible ());
        assertEquals ("Home", title (activity));
        assertNull (ShadowToast.getTextOfLatestToast ());
        // Recorded so a second trip through Settings and Privacy Policy can be shown to leave the
        // back stack no deeper after home.
        int entries = activity.getSupportFragmentManager ().getBackStackEntryCount ();
        click (activity, R.id.setting_linearlayout);
        click (activity, R.id.policy_linearlayout);
        click (activity, R.id.home_linearlayout);
        assertEquals (entries, activity.getSupportFragmentManager ().getBackStackEntryCount ());
        // Back on Home, a further tap toasts again.
        click (activity, R.id.home_linearlayout);
        assertEquals ("Already on Home", ShadowToast.getTextOfLatestToast ());
    }

    @Test
    public void nowPlayingIconOpensThePlayerOnlyWhileTheServiceRuns () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        // Before any service is listed as running, the icon starts nothing.
        click (activity, R.id.now_play_imageview);
        assertNull (shadowOf (activity).getNextStartedActivity ());

        // Robolectric only queues this start; Harness.idle then builds AudioService and lists it
        // as running, which the icon needs.
        Harness.app ().startService (new Intent (Harness.app (), AudioService.class));
        Harness.idle ();
        click (activity, R.id.now_play_imageview);
        assertEquals (MusicPlayerActivity.class.getName (),
                shadowOf (activity).getNextStartedActivity ().getComponent ().getClassName ());
    }

    @Test
    public void countryDialogListsFlagsChecksTheSavedOneAndSavesThePick () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        click (activity, R.id.genres_linearlayout);
        ImageView headerFlag = activity.findViewById (R.id.country_imageview);
        // With settings cleared by startApp, the header shows the us flag, entry 0 of the list.
        assertEquals (R.drawable.us, resourceOf (headerFlag));

        ListView list = countryList (activity);
        // Ten countries; row 7 is Japan, the pick used below.
        assertEquals (10, list.getAdapter ().getCount ());
        // Building the row straight from the adapter checks rows whether or not the dialog has
        // laid them out.
        View japan = list.getAdapter ().getView (7, null, list);
        assertEquals ("Japan", ((TextView) japan.findViewById (R.id.country_name_textview)).getText ().toString ());
        assertEquals (R.drawable.jp, resourceOf ((ImageView) japan.findViewById (R.id.country_flag_imageview)));
        assertChecked (list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog ();
        // Cancel closes the dialog and leaves the header flag unchanged.
        dialog.findViewById (R.id.cancel_textview).performClick ();
        assertFalse (dialog.isShowing ());
        assertEquals (R.drawable.us, resourceOf (headerFlag));

        list = countryList (activity);
        assertChecked (list, 0);
        // Picking row 7 closes the dialog and updates the header at once.
        list.performItemClick (list.getAdapter ().getView (7, null, list), 7, 0);
        Harness.idle ();
        assertFalse (ShadowDialog.getLatestDialog ().isShowing ());
        assertEquals (R.drawable.jp, resourceOf (headerFlag));

        // The relaunch resets the app's static state, yet the Japan flag and its check mark
        // remain, so the pick is persisted.
        activity = Harness.startApp ();
        click (activity, R.id.genres_linearlayout);
        assertEquals (R.drawable.jp, resourceOf ((ImageView) activity.findViewById (R.id.country_imageview)));
        assertChecked (countryList (activity), 7);
    }

    private static ListView countryList (MainActivity activity)
    {
        click (activity, R.id.country_imageview);
        return ShadowDialog.getLatestDialog ().findViewById (R.id.country_name_listview);
    }

    private static void assertChecked (ListView list, int checked)
    {
        // Exactly the given row has its check mark visible; every other row must be GONE, not
        // merely invisible.
        for (int i = 0; i < list.getAdapter ().getCount (); i++)
            assertEquals (i == checked ? View.VISIBLE : View.GONE, list.getAdapter ().getView (i, null, list)
                    .findViewById (R.id.country_checked_imageview).getVisibility ());
    }

    @Test
    public void bannerStaysHiddenAndInterstitialIsRequestedAfterTenScreens () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        View banner = activity.findViewById (R.id.ad_view);
        assertEquals (View.GONE, banner.getVisibility ());

        // Ten round trips through Genres before the key event, the screen count the test name
        // refers to.
        for (int i = 0; i < 10; i++)
        {
            click (activity, R.id.genres_linearlayout);
            activity.onBackPressed ();
            Harness.idle ();
        }
        // Cleared so only logs written after the key event are searched.
        ShadowLog.clear ();
        // After the ten screens a volume-up key is dispatched; once idle, the test expects a
        // failure count of 3 and a matching error log under the app's tag.
        activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Harness.idle ();
        assertEquals (3, AppData.getFailureCount ());
        assertTrue (ShadowLog.getLogsForTag ("FreeMusicPlayer").stream ()
                .anyMatch (log -> log.msg.equals ("Error Code : 2")));
    }
}
