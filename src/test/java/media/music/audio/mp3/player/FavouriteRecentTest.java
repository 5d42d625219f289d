/*
 * Drives the favourites and recent lists through the UI. Songs come from a jazz search served by
 * the local server and are added to favourites or played from the result rows. The list is read
 * back, an entry is removed through a confirm dialog, and the list is checked again after a fresh
 * startApp to show it persists across launches. The private helpers chain dialogs: each tap idles
 * the looper and returns the newest dialog, so option and tap must follow the order in which the
 * app opens them.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith (RobolectricTestRunner.class)
public class FavouriteRecentTest
{
    // Reassigned by each startApp, because every helper looks up its views on the current
    // activity.
    private MainActivity activity;

    private void open (int id)
    {
        Harness.open (activity, id);
    }

    private AdapterView<?> search (String query)
    {
        open (R.id.search_linearlayout);
        ((SearchView) activity.findViewById (R.id.item_search_view)).setQuery (query, true);
        AdapterView<?> results = activity.findViewById (R.id.search_music_listview);
        // Results arrive off the main thread, so this polls until more than two rows are laid out;
        // the tests use rows 0 to 2.
        Harness.waitFor (() -> results.getChildCount () > 2);
        return results;
    }

    private AdapterView<?> songs ()
    {
        return activity.findViewById (R.id.favorite_song_listview);
    }

    private List<String> titles ()
    {
        List<String> titles = new ArrayList<> ();
        // Reads only the rows attached as children of the list view, and the tests treat these as
        // the whole list.
        for (int i = 0; i < songs ().getChildCount (); i++)
            titles.add (((TextView) songs ().getChildAt (i).findViewById (R.id.song_title_textview)).getText ().toString ());
        return titles;
    }

    private static Dialog tap (Dialog dialog, int id)
    {
        dialog.findViewById (id).performClick ();
        Harness.idle ();
        // Returns whatever dialog is newest after the click: the one the click opened, or an
        // earlier one if it opened none.
        return ShadowDialog.getLatestDialog ();
    }

    private static Dialog option (AdapterView<?> list, int row, int option)
    {
        // The row's playlist icon opens an options dialog; option is the id of the entry then
        // tapped inside it.
        list.getChildAt (row).findViewById (R.id.add_playlist_imageview).performClick ();
        Harness.idle ();
        return tap (ShadowDialog.getLatestDialog (), option);
    }

    private static String alert ()
    {
        return ((TextView) ShadowDialog.getLatestDialog ().findViewById (R.id.alert_message_textview)).getText ().toString ();
    }

    /** Closes the success notice with OK, or with the back key. */
    private void removeAfterConfirm (int row, int option, boolean backKey)
    {
        // The option opens a confirm alert, and yes opens a second alert reporting success, which
        // is dismissed by OK or by back so both routes are covered.
        Dialog confirm = option (songs (), row, option);
        assertEquals (activity.getString (R.string.remove_song_alert_message), alert ());
        Dialog done = tap (confirm, R.id.yes_button);
        assertEquals (activity.getString (R.string.remove_song_successfully), alert ());
        if (backKey)
        {
            done.onBackPressed ();
            Harness.idle ();
        }
        else
            tap (done, R.id.ok_button);
    }

    @Test
    public void favouritesAreAddedOnceListedNewestFirstAndRemoved () throws Exception
    {
        activity = Harness.startApp ();
        AdapterView<?> results = search ("jazz");
        option (results, 0, R.id.add_to_favorite_linearlayout);
        option (results, 2, R.id.add_to_favorite_linearlayout);
        assertEquals (activity.getString (R.string.favorite_song_added_message), alert ());
        // A second add of row 0 is a duplicate and must be refused with the already-added alert
        // instead of listing the song twice.
        option (results, 0, R.id.add_to_favorite_linearlayout);
        assertEquals (activity.getString (R.string.song_already_added_message), alert ());

        open (R.id.favourite_linearlayout);
        // The song from row 2, added last, is listed first, so favourites are newest first.
        assertEquals (Arrays.asList ("Autumn in Alfama", "Café Nocturne"), titles ());
        removeAfterConfirm (0, R.id.remove_from_favorite_linearlayout, true);
        assertEquals (Arrays.asList ("Café Nocturne"), titles ());

        activity = Harness.startApp ();
        open (R.id.favourite_linearlayout);
        assertEquals (Arrays.asList ("Café Nocturne"), titles ());
        // Texts 1 to 4 of the remaining row show that the song's details, not just its title, were
        // stored and read back after relaunch.
        assertEquals (Arrays.asList ("Harlan Brooks Quartet", "412", "15873", "05:56"),
                Harness.texts (songs ().getChildAt (0)).subList (1, 5));
    }

    @Test
    public void playedSongsAreRecentNewestFirstOnceEachAndRemoved () throws Exception
    {
        activity = Harness.startApp ();
        AdapterView<?> results = search ("jazz");
        // Plays rows 1, 0, 2, then 0 again; replaying row 0 moves it to the top instead of adding
        // a second entry, so three songs remain, row 0 first.
        for (int row : new int [] {1, 0, 2, 0})
        {
            results.performItemClick (results.getChildAt (row), row, 0);
            // Idling after each tap lets the started service and its bookkeeping run before the
            // next song is played.
            Harness.idle ();
        }

        open (R.id.recent_linearlayout);
        assertEquals (Arrays.asList ("Café Nocturne", "Autumn in Alfama", "Smoke Over Lenox Avenue"), titles ());
        // Removes the middle entry and closes the success alert with OK, the route the favourites
        // test doesn't take.
        removeAfterConfirm (1, R.id.remove_from_recent_linearlayout, false);
        assertEquals (Arrays.asList ("Café Nocturne", "Smoke Over Lenox Avenue"), titles ());

        activity = Harness.startApp ();
        open (R.id.recent_linearlayout);
        assertEquals (Arrays.asList ("Café Nocturne", "Smoke Over Lenox Avenue"), titles ());
        // Row 1 after relaunch is the song from search row 1, showing recent entries also keep
        // their details.
        assertEquals (Arrays.asList ("Dizzy Whitfield", "287", "11902", "04:58"),
                Harness.texts (songs ().getChildAt (1)).subList (1, 5));
    }
}
