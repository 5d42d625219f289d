/*
 * Robolectric tests of playlists: creating, renaming and deleting them on the playlist screen,
 * adding songs to them from several song lists, and removing songs from them. Dialogs are reached
 * through ShadowDialog.getLatestDialog, and each helper chain clicks a view, lets the app idle,
 * then reads the newest dialog. So the order of clicks decides which dialog a later call sees.
 * Each test starts the app again near its end to check that its changes were stored.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith (RobolectricTestRunner.class)
public class PlaylistTest
{
    private MainActivity activity;

    private void open (int... ids)
    {
        Harness.open (activity, ids);
    }

    // Returns the latest dialog after the click. That is the dialog the click opened, or the most
    // recent one shown if the click opened none.
    private static Dialog tap (Dialog dialog, int id)
    {
        dialog.findViewById (id).performClick ();
        Harness.idle ();
        return ShadowDialog.getLatestDialog ();
    }

    private static String alert ()
    {
        return ((TextView) ShadowDialog.getLatestDialog ().findViewById (R.id.alert_message_textview)).getText ().toString ();
    }

    private View playlistRow (String name)
    {
        return row (activity.findViewById (R.id.playlist_linearlayout), name);
    }

    // A row matches only if one of its texts equals the name. If no row matches, the error lists
    // every text under rows, to show what was there instead.
    private static View row (ViewGroup rows, String name)
    {
        for (int i = 0; i < rows.getChildCount (); i++)
            if (Harness.texts (rows.getChildAt (i)).contains (name))
                return rows.getChildAt (i);
        throw new AssertionError (name + " not in " + Harness.texts (rows));
    }

    private String header ()
    {
        return ((TextView) activity.findViewById (R.id.title_textview)).getText ().toString ();
    }

    // Fills the name field of whichever dialog is latest, create or rename, and saves.
    private static void save (String name)
    {
        Dialog dialog = ShadowDialog.getLatestDialog ();
        ((EditText) dialog.findViewById (R.id.folder_name_edittext)).setText (name);
        tap (dialog, R.id.save_button);
    }

    private void onPlaylistRow (String name, int id)
    {
        playlistRow (name).findViewById (id).performClick ();
        Harness.idle ();
    }

    private AdapterView<?> songList (int id)
    {
        return activity.findViewById (id);
    }

    // Reads only the rows that are laid out, in order.
    private List<String> titles ()
    {
        AdapterView<?> list = songList (R.id.favorite_song_listview);
        List<String> titles = new ArrayList<> ();
        for (int i = 0; i < list.getChildCount (); i++)
            titles.add (((TextView) list.getChildAt (i).findViewById (R.id.song_title_textview)).getText ().toString ());
        return titles;
    }

    // Opens the row's option menu through its add-playlist icon, taps one option, and returns the
    // dialog that the option led to.
    private Dialog option (AdapterView<?> list, int row, int option)
    {
        list.getChildAt (row).findViewById (R.id.add_playlist_imageview).performClick ();
        Harness.idle ();
        return tap (ShadowDialog.getLatestDialog (), option);
    }

    // The chooser lists both the create-playlist entry and the existing playlists, and each is
    // found by its text.
    private void addToPlaylist (AdapterView<?> list, int row, String playlist)
    {
        Dialog chooser = option (list, row, R.id.add_to_playlist_linearlayout);
        row (chooser.findViewById (R.id.add_playlist_linearlayout), playlist).performClick ();
        Harness.idle ();
    }

    @Test
    public void playlistsAreCreatedRenamedDeletedAndKept () throws Exception
    {
        activity = Harness.startApp ();
        open (R.id.playlist_linearlayout);
        // "road" differs from "Road" only in case and must be refused as a duplicate.
        for (String name : new String [] {"Road", "Gym", "road"})
        {
            playlistRow ("Create playlist").performClick ();
            Harness.idle ();
            save (name);
        }
        assertEquals (activity.getString (R.string.playlist_exists_message), alert ());
        onPlaylistRow ("Gym", R.id.edit_imageview);
        // "ROAD" is refused in the same way, so renames also compare names without regard to case.
        save ("ROAD");
        assertEquals (activity.getString (R.string.playlist_exists_message), alert ());
        onPlaylistRow ("Gym", R.id.edit_imageview);
        save ("Run");
        onPlaylistRow ("Run", R.id.edit_imageview);
        assertEquals ("Run", ((EditText) ShadowDialog.getLatestDialog ().findViewById (R.id.folder_name_edittext)).getText ().toString ());
        tap (ShadowDialog.getLatestDialog (), R.id.cancel_button);
        onPlaylistRow ("Run", R.id.delete_imageview);
        // Deleting asks for confirmation naming the playlist. No keeps it, as opening Run next
        // shows.
        assertEquals ("Delete playlist Run?", alert ());
        tap (ShadowDialog.getLatestDialog (), R.id.no_button);
        onPlaylistRow ("Run", R.id.name_linearlayout);
        assertEquals ("Run", header ());
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Road", R.id.delete_imageview);
        assertEquals ("Delete playlist Road?", alert ());
        tap (ShadowDialog.getLatestDialog (), R.id.yes_button);
        // The container lists the create entry first, then the remaining playlists.
        assertEquals (Arrays.asList ("Create playlist", "Run"), Harness.texts (activity.findViewById (R.id.playlist_linearlayout)));

        activity = Harness.startApp ();
        open (R.id.playlist_linearlayout);
        assertEquals (Arrays.asList ("Create playlist", "Run"), Harness.texts (activity.findViewById (R.id.playlist_linearlayout)));
    }

    @Test
    public void songRowsAreAddedToNewAndExistingPlaylists () throws Exception
    {
        activity = Harness.startApp ();
        open (R.id.search_linearlayout);
        ((SearchView) activity.findViewById (R.id.item_search_view)).setQuery ("jazz", true);
        AdapterView<?> results = songList (R.id.search_music_listview);
        Harness.waitFor (() -> results.getChildCount () > 2);
        // The titles checked later show that results 0, 1 and 2 are "Café Nocturne", "Smoke Over
        // Lenox Avenue" and "Autumn in Alfama".
        addToPlaylist (results, 0, activity.getString (R.string.create_playlist));
        save ("Jazz");
        assertEquals (activity.getString (R.string.song_added_message), alert ());
        // A second add of the same song to Jazz is refused with song_exists_message.
        addToPlaylist (results, 0, "Jazz");
        assertEquals (activity.getString (R.string.song_exists_message), alert ());
        // Playing result 1 puts it first in the recent songs, and result 2 becomes a favourite. So
        // each of the two lists below starts with a known song.
        results.performItemClick (results.getChildAt (1), 1, 0);
        Harness.idle ();
        option (results, 2, R.id.add_to_favorite_linearlayout);

        open (R.id.recent_linearlayout);
        addToPlaylist (songList (R.id.favorite_song_listview), 0, "Jazz");
        assertEquals (activity.getString (R.string.song_added_message), alert ());
        open (R.id.favourite_linearlayout);
        addToPlaylist (songList (R.id.favorite_song_listview), 0, activity.getString (R.string.create_playlist));
        save ("Alfama");
        assertEquals (activity.getString (R.string.song_added_message), alert ());
        open (R.id.my_music_linearlayout, R.id.song_linearlayout);
        // My Music gathers the songs of both playlists, those of Jazz first.
        assertEquals (Arrays.asList ("Café Nocturne", "Smoke Over Lenox Avenue", "Autumn in Alfama"), titles ());

        activity = Harness.startApp ();
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Jazz", R.id.name_linearlayout);
        assertEquals ("Jazz", header ());
        assertEquals (Arrays.asList ("Café Nocturne", "Smoke Over Lenox Avenue"), titles ());
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Alfama", R.id.name_linearlayout);
        assertEquals (Arrays.asList ("Autumn in Alfama"), titles ());
    }

    @Test
    public void playlistSongsAreRemovedOrMadeFavouriteAndGoWithTheirPlaylist () throws Exception
    {
        PlaylistDatabase.close ();
        String mix = String.valueOf (PlaylistDatabase.createPlaylist ("Mix", Harness.app ()));
        for (String [] song : new String [] [] {{"1", "Slow Rain"}, {"2", "Quiet Street"}})
            PlaylistDatabase.addSongToPlaylist (new Song (song [0], song [1], "Ann Lee", 125000, 7, 9,
                    "https://api-v2.hearthis.at/stream/" + song [0] + ".mp3", "Jazz", "live", "2014", true, ""), mix, Harness.app ());
        activity = Harness.startApp ();
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Mix", R.id.name_linearlayout);
        option (songList (R.id.favorite_song_listview), 0, R.id.add_to_favorite_linearlayout);
        assertEquals (activity.getString (R.string.favorite_song_added_message), alert ());
        Dialog confirm = option (songList (R.id.favorite_song_listview), 1, R.id.remove_from_playlist_linearlayout);
        assertEquals (activity.getString (R.string.remove_song_alert_message), alert ());
        // Yes replaces the confirmation with a result alert. Its ok button is tapped on the dialog
        // that the inner tap returns.
        tap (tap (confirm, R.id.yes_button), R.id.ok_button);
        assertEquals (Arrays.asList ("Slow Rain"), titles ());

        activity = Harness.startApp ();
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Mix", R.id.name_linearlayout);
        assertEquals (Arrays.asList ("Slow Rain"), titles ());
        open (R.id.playlist_linearlayout);
        onPlaylistRow ("Mix", R.id.delete_imageview);
        tap (ShadowDialog.getLatestDialog (), R.id.yes_button);
        assertEquals (activity.getString (R.string.remove_playlist_successfully), alert ());
        open (R.id.my_music_linearlayout, R.id.song_linearlayout);
        // With its playlist deleted, the song that was left no longer appears in My Music.
        assertEquals (Collections.emptyList (), titles ());

        activity = Harness.startApp ();
        open (R.id.favourite_linearlayout);
        // Deleting a playlist leaves its songs' favourite entries in place, even after a restart.
        assertEquals (Arrays.asList ("Slow Rain"), titles ());
        open (R.id.my_music_linearlayout, R.id.song_linearlayout);
        assertEquals (Collections.emptyList (), titles ());
    }
}
