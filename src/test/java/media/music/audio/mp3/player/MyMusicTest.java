/*
 * Robolectric tests of the My Music screens, which gather the songs of the stored playlists into
 * song, album and artist views, and of the per-song option dialog reached from those rows. Each
 * test writes playlists into PlaylistDatabase before starting the app. It then drives the screens
 * by clicks and reads back the text of the rows that are laid out. The second test starts the app
 * a second time, so tag edits are checked after they are read back from storage. It ends by
 * checking which song plays after a removal.
 */
package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith (RobolectricTestRunner.class)
public class MyMusicTest
{
    // Each test sets this from Harness.startApp and replaces it when it restarts the app. Every
    // helper below reads views from it, so none may run before it is set.
    private MainActivity activity;

    // Only id, title, artist and album vary. The stream address is built from the id, so distinct
    // ids give the distinct sources that the final playback check compares.
    private static Song song (String id, String title, String artist, String album)
    {
        return new Song (id, title, artist, 125000, 7, 9, "https://api-v2.hearthis.at/stream/" + id + ".mp3",
                "Jazz", "live", "2014", true, album);
    }

    // Closing the database before the second playlist does not drop the first: the first test
    // expects the songs of both.
    private static void seed (String playlist, Song... songs)
    {
        PlaylistDatabase.close ();
        String id = String.valueOf (PlaylistDatabase.createPlaylist (playlist, Harness.app ()));
        for (Song song : songs)
            PlaylistDatabase.addSongToPlaylist (song, id, Harness.app ());
    }

    private void open (int... ids)
    {
        Harness.open (activity, ids);
    }

    // Reads textId from each child that is laid out, in order, so it sees the visible rows only
    // and not every adapter item.
    private List<String> shown (int listId, int textId)
    {
        AdapterView<?> list = activity.findViewById (listId);
        List<String> texts = new ArrayList<> ();
        for (int i = 0; i < list.getChildCount (); i++)
            texts.add (((TextView) list.getChildAt (i).findViewById (textId)).getText ().toString ());
        return texts;
    }

    private List<String> titles ()
    {
        return shown (R.id.favorite_song_listview, R.id.song_title_textview);
    }

    private List<String> tapGridCell (int position)
    {
        AdapterView<?> grid = activity.findViewById (R.id.grid);
        grid.performItemClick (grid.getChildAt (position), position, 0);
        Harness.idle ();
        return titles ();
    }

    private String header ()
    {
        return ((TextView) activity.findViewById (R.id.title_textview)).getText ().toString ();
    }

    // Opens the menu of one song row through its add-playlist icon, picks the option, and returns
    // the latest dialog after that, i.e. the one the option opened.
    private Dialog option (int row, int option)
    {
        AdapterView<?> list = activity.findViewById (R.id.favorite_song_listview);
        list.getChildAt (row).findViewById (R.id.add_playlist_imageview).performClick ();
        Harness.idle ();
        ShadowDialog.getLatestDialog ().findViewById (option).performClick ();
        Harness.idle ();
        return ShadowDialog.getLatestDialog ();
    }

    private static String field (Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById (id)).getText ().toString ();
    }

    @Test
    public void myMusicListsPlaylistSongsByAlbumAndArtist () throws Exception
    {
        // Two spellings of one album ("Blue Hours", "blue Hours") and of one artist ("bob Ray",
        // "Bob Ray"), plus an empty album, exercise how the grids group names.
        seed ("Evening", song ("1", "Slow Rain", "Ann Lee", "Blue Hours"), song ("2", "Quiet Street", "bob Ray", ""));
        seed ("Morning", song ("3", "First Light", "Bob Ray", "blue Hours"));
        activity = Harness.startApp ();

        open (R.id.my_music_linearlayout, R.id.song_linearlayout);
        assertEquals (Arrays.asList ("Slow Rain", "Quiet Street", "First Light"), titles ());
        // Going home and back must restore the same three songs, counted on the adapter rather
        // than on the laid-out rows.
        activity.findViewById (R.id.home_linearlayout).performClick ();
        Harness.idle ();
        activity.onBackPressed ();
        Harness.idle ();
        assertEquals (3, ((AdapterView<?>) activity.findViewById (R.id.favorite_song_listview)).getAdapter ().getCount ());
        open (R.id.my_music_linearlayout, R.id.album_linearlayout);
        // Both album spellings share one cell shown as "Blue Hours", and the empty album is shown
        // as "Default".
        assertEquals (Arrays.asList ("Blue Hours", "Default"), shown (R.id.grid, R.id.album_title_textview));
        assertEquals (Arrays.asList ("Slow Rain", "First Light"), tapGridCell (0));
        assertEquals ("Blue Hours", header ());
        open (R.id.my_music_linearlayout, R.id.artist_linearlayout);
        // Both artist spellings fall into one cell shown as "Bob Ray", which holds songs from both
        // playlists.
        assertEquals (Arrays.asList ("Ann Lee", "Bob Ray"), shown (R.id.grid, R.id.album_title_textview));
        assertEquals (Arrays.asList ("Quiet Street", "First Light"), tapGridCell (1));
    }

    @Test
    public void playlistSongOptionsEditTagsAndAddToFavourites () throws Exception
    {
        Song quietStreet = song ("4810232", "Quiet Street", "Bob Ray", "");
        seed ("Evening", song ("4810231", "Slow Rain", "Ann Lee", "Blue Hours"), quietStreet,
                song ("4810233", "Late Train", "Bob Ray", ""));
        activity = Harness.startApp ();
        open (R.id.my_music_linearlayout, R.id.song_linearlayout);

        // Row 1 is Quiet Street. A later check expects it to be the only favourite.
        option (1, R.id.add_to_favorite_linearlayout);
        assertEquals (activity.getString (R.string.favorite_song_added_message),
                field (ShadowDialog.getLatestDialog (), R.id.alert_message_textview));
        // The edit dialog is prefilled from the song, so its album field starts as the seeded
        // "Blue Hours".
        Dialog edit = option (0, R.id.edit_tag_linearlayout);
        assertEquals ("Blue Hours", field (edit, R.id.song_album_edittext));
        ((EditText) edit.findViewById (R.id.song_title_edittext)).setText ("Warm Rain");
        ((EditText) edit.findViewById (R.id.song_artist_edittext)).setText ("Cara Moss");
        ((EditText) edit.findViewById (R.id.song_album_edittext)).setText ("Green Days");
        ((EditText) edit.findViewById (R.id.song_year_edittext)).setText ("1999");
        edit.findViewById (R.id.save_button).performClick ();
        Harness.idle ();
        assertEquals (activity.getString (R.string.update_song_detail_alert),
                field (ShadowDialog.getLatestDialog (), R.id.alert_message_textview));
        assertEquals (Arrays.asList ("Warm Rain", "Quiet Street", "Late Train"), titles ());
        assertEquals (Arrays.asList ("Cara Moss", "Bob Ray", "Bob Ray"), shown (R.id.favorite_song_listview, R.id.song_user_textview));
        open (R.id.my_music_linearlayout, R.id.album_linearlayout);
        assertEquals (Arrays.asList ("Green Days", "Default"), shown (R.id.grid, R.id.album_title_textview));

        // A fresh start must rebuild the artist grid from stored data, which shows that the edits
        // outlive the first activity.
        activity = Harness.startApp ();
        open (R.id.my_music_linearlayout, R.id.artist_linearlayout);
        assertEquals (Arrays.asList ("Cara Moss", "Bob Ray"), shown (R.id.grid, R.id.album_title_textview));
        tapGridCell (0);
        edit = option (0, R.id.edit_tag_linearlayout);
        // Genre and track type were not touched and keep the seeded "Jazz" and "live". The four
        // edited fields come back as saved.
        assertEquals (Arrays.asList ("Warm Rain", "Cara Moss", "Green Days", "Jazz", "live", "1999"),
                Arrays.asList (field (edit, R.id.song_title_edittext), field (edit, R.id.song_artist_edittext),
                        field (edit, R.id.song_album_edittext), field (edit, R.id.song_genre_edittext),
                        field (edit, R.id.song_tracktype_edittext), field (edit, R.id.song_year_edittext)));
        open (R.id.favourite_linearlayout);
        assertEquals (Arrays.asList ("Quiet Street"), titles ());

        // Removing a song before the playing one from its playlist keeps the playing one current,
        // so the next song after it is the first again.
        open (R.id.playlist_linearlayout, R.id.name_linearlayout);
        // Position 2 is Late Train, the last song of the playlist.
        PlaybackTest.tap (activity.findViewById (R.id.favorite_song_listview), 2);
        Harness.advance (100);
        open (R.id.my_music_linearlayout, R.id.song_linearlayout);
        // Row 0 is the edited Warm Rain. Yes confirms the removal, and the ok button then closes
        // the alert that follows.
        option (0, R.id.remove_from_playlist_linearlayout).findViewById (R.id.yes_button).performClick ();
        Harness.idle ();
        ShadowDialog.getLatestDialog ().findViewById (R.id.ok_button).performClick ();
        Harness.advance (Harness.SONG_MS);
        PlaybackTest.assertPlaying (quietStreet);
    }
}
