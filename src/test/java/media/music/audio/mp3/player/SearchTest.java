package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.music.audio.mp3.player.control.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith (RobolectricTestRunner.class)
public class SearchTest
{
    private MainActivity activity;

    private void tap (int id)
    {
        activity.findViewById (id).performClick ();
        Harness.idle ();
    }

    private ListView list (int id)
    {
        return activity.findViewById (id);
    }

    private List<String> row (ListView list, int i)
    {
        return Harness.texts (list.getAdapter ().getView (i, null, list));
    }

    private List<String> firstTexts (ListView list)
    {
        List<String> firsts = new ArrayList<> ();
        for (int i = 0; i < list.getAdapter ().getCount (); i++)
            firsts.add (row (list, i).get (0));
        return firsts;
    }

    private void tapRow (ListView list, int i)
    {
        list.performItemClick (list.getAdapter ().getView (i, null, list), i, 0);
        Harness.idle ();
    }

    /** Waits until the loading dialog that the last action showed is gone. */
    private void awaitLoad ()
    {
        Dialog loading = ShadowDialog.getLatestDialog ();
        assertTrue (loading instanceof LoadingDialog);
        Harness.waitFor (() -> !loading.isShowing ());
    }

    private void submit (String query)
    {
        ((SearchView) activity.findViewById (R.id.item_search_view)).setQuery (query, true);
        Harness.idle ();
    }

    private void scrollToEnd (ListView list)
    {
        list.setSelection (list.getCount () - 1);
        list.measure (View.MeasureSpec.makeMeasureSpec (480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec (800, View.MeasureSpec.EXACTLY));
        list.layout (0, 0, 480, 800);
        shadowOf (list).getOnScrollListener ().onScrollStateChanged (list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Harness.idle ();
    }

    private String title ()
    {
        return ((TextView) activity.findViewById (R.id.title_textview)).getText ().toString ();
    }

    private String awaitAlert ()
    {
        Harness.waitFor (() -> ShadowDialog.getLatestDialog ().isShowing ()
                && ShadowDialog.getLatestDialog ().findViewById (R.id.alert_message_textview) != null);
        return ((TextView) ShadowDialog.getLatestDialog ().findViewById (R.id.alert_message_textview)).getText ().toString ();
    }

    /** Volley's dispatcher threads now running, of every request queue. */
    private static long volleyThreads ()
    {
        return Thread.getAllStackTraces ().keySet ().stream ()
                .filter (thread -> thread.getClass ().getName ().startsWith ("com.android.volley.")).count ();
    }

    @Test
    public void searchListsTracksAndScrollingToTheEndLoadsTheNextPageOnce () throws Exception
    {
        activity = Harness.startApp ();
        tap (R.id.search_linearlayout);
        submit ("O");
        awaitLoad ();
        ListView results = list (R.id.search_music_listview);
        assertEquals (100, results.getCount ());
        assertEquals (Arrays.asList ("Paper Satellites", "Lena Marlow", "1840", "96211", "03:33"), row (results, 0));

        scrollToEnd (results);
        awaitLoad ();
        assertEquals (106, results.getCount ());
        assertEquals ("Echo Chamber Soul", row (results, 105).get (0));
        Dialog last = ShadowDialog.getLatestDialog ();
        scrollToEnd (results);
        assertSame (last, ShadowDialog.getLatestDialog ());
        assertEquals (106, results.getCount ());

        // Settings may lack the search's origin, as after the process was restarted on this screen.
        AppData.getSettings ().remove ("from_search");
        submit ("Salt & Static");
        awaitLoad ();
        assertEquals (1, results.getCount ());
        assertEquals ("Salt & Static", row (results, 0).get (0));
    }

    @Test
    public void searchWithoutMatchesToastsAndUnreachableServerShowsItsErrorMessage () throws Exception
    {
        activity = Harness.startApp ();
        tap (R.id.search_linearlayout);
        submit ("Zzyzx");
        awaitLoad ();
        assertEquals (activity.getString (R.string.something_wrong), ShadowToast.getTextOfLatestToast ());
        assertEquals (0, list (R.id.search_music_listview).getCount ());

        Harness.server ().stop ();
        submit ("Jazz");
        assertEquals (activity.getString (R.string.internet_connection_error), awaitAlert ());
    }

    @Test
    public void tappingAGenreSearchesForItsNameAndTheMenuSearchStartsEmpty () throws Exception
    {
        activity = Harness.startApp ();
        tap (R.id.genres_linearlayout);
        tapRow (list (R.id.category_listview), 4);
        awaitLoad ();
        assertEquals ("Search", title ());
        ListView results = list (R.id.search_music_listview);
        assertEquals (11, results.getCount ());
        assertEquals ("Café Nocturne", row (results, 0).get (0));

        tap (R.id.home_linearlayout);
        tap (R.id.search_linearlayout);
        assertEquals (0, list (R.id.search_music_listview).getCount ());
    }

    @Test
    public void top100ListsTheSavedCountrysSongsAndTappingOneSearchesForIt () throws Exception
    {
        long threadsBefore = volleyThreads ();
        activity = Harness.startApp ();
        tap (R.id.genres_linearlayout);
        tapRow (list (R.id.category_listview), 0);
        awaitLoad ();
        assertEquals ("iTunes Top 100", title ());
        assertEquals (8, list (R.id.category_listview).getCount ());
        assertEquals ("Golden Hour Parade", row (list (R.id.category_listview), 0).get (0));

        activity.onBackPressed ();
        Harness.idle ();
        tap (R.id.country_imageview);
        tapRow (ShadowDialog.getLatestDialog ().findViewById (R.id.country_name_listview), 5);
        tapRow (list (R.id.category_listview), 0);
        awaitLoad ();
        assertEquals (Arrays.asList ("Subterranean Bloom", "Lighthouse (Extended Mix)", "Nocturne in E Minor",
                "Concrete Hearts", "Pulse Theory", "Echoes from the Garage", "Summer in Reverse"),
                firstTexts (list (R.id.category_listview)));

        tapRow (list (R.id.category_listview), 1);
        awaitLoad ();
        ListView results = list (R.id.search_music_listview);
        assertEquals (1, results.getCount ());
        assertEquals (Arrays.asList ("Lighthouse (Extended Mix)", "Aurora Drift"), row (results, 0).subList (0, 2));
        Harness.waitFor (() -> volleyThreads () <= threadsBefore);
    }

    @Test
    public void top100OfACountryTheServerHasNoListForShowsTheServerErrorMessage () throws Exception
    {
        activity = Harness.startApp ();
        AppData.savePreference ("country", "NZ", activity);
        tap (R.id.genres_linearlayout);
        tapRow (list (R.id.category_listview), 0);
        assertEquals (activity.getString (R.string.server_parse_error), awaitAlert ());
    }

    @Test
    public void billboardListsChartsThenTitlesAndTappingOneSearchesWithoutItsRank () throws Exception
    {
        activity = Harness.startApp ();
        tap (R.id.billboard_linearlayout);
        assertEquals (Arrays.asList ("Hot 100", "Billboard 200", "Artist 100", "Pop Songs", "Country Songs"),
                firstTexts (list (R.id.category_listview)));
        tapRow (list (R.id.category_listview), 4);
        awaitLoad ();
        assertEquals (Arrays.asList ("1. Dust on My Boots", "2. Whiskey River Sunday", "3. Tennessee Rain",
                "4. Back Road Prayer", "5. Small Town Radio"), firstTexts (list (R.id.category_listview)));

        tapRow (list (R.id.category_listview), 2);
        awaitLoad ();
        ListView results = list (R.id.search_music_listview);
        assertEquals (1, results.getCount ());
        assertEquals ("Tennessee Rain", row (results, 0).get (0));
    }

    @Test
    public void offlineGenreAndChartTapsShowTheInternetAlertAndOpenNothing () throws Exception
    {
        activity = Harness.startApp ();
        Harness.setOnline (false);
        tap (R.id.genres_linearlayout);
        tapRow (list (R.id.category_listview), 3);
        assertEquals (activity.getString (R.string.internet_message), awaitAlert ());
        assertEquals ("Genres", title ());

        ShadowDialog.getLatestDialog ().findViewById (R.id.ok_button).performClick ();
        activity.onBackPressed ();
        Harness.idle ();
        tap (R.id.billboard_linearlayout);
        tapRow (list (R.id.category_listview), 0);
        assertEquals (activity.getString (R.string.internet_message), awaitAlert ());
        assertEquals ("Billboard", title ());
    }
}
