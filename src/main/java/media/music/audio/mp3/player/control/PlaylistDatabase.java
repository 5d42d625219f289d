package media.music.audio.mp3.player.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import media.music.audio.mp3.player.model.Song;

/**
 * Keeps the user's playlists, their songs, the favourite songs and the recently played songs in
 * one SQLite database. AppData's loaders read the tables back by column position, so the column
 * order of each table is fixed. After an addition the matching AppData list is loaded again;
 * removals change only the database, as the screens drop the rows from their own lists.
 */
public class PlaylistDatabase
{
    /**
     * All three song tables start with these nine columns in this order, because the loaders read
     * them by position. Reordering them shifts every reader, and songValues must use the same
     * names.
     */
    private static final String SONG_COLUMNS = "song_id TEXT, title TEXT, artist TEXT, genre TEXT, "
            + "track_type TEXT, stream_url TEXT, duration INTEGER, like_count INTEGER, play_count INTEGER";

    /**
     * This one helper backs all four get*Database methods, so they all return the same connection.
     * It is created lazily under the class lock.
     */
    private static OpenHelper helper = null;

    private static class OpenHelper extends SQLiteOpenHelper
    {
        OpenHelper (Context context)
        {
            // onCreate runs only when the file does not exist yet. A changed table definition
            // reaches existing installs only through a higher version and onUpgrade.
            super (context, "playlists.db", null, 1);
        }

        @Override
        public void onCreate (SQLiteDatabase db)
        {
            db.execSQL ("CREATE TABLE TablePlaylistName (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL ("CREATE TABLE TablePlaylistSong (" + SONG_COLUMNS
                    + ", is_permalink INTEGER, position INTEGER, album TEXT, year TEXT, playlist_id TEXT)");
            db.execSQL ("CREATE TABLE TableFavoriteSong (" + SONG_COLUMNS + ", year TEXT)");
            db.execSQL ("CREATE TABLE TableRecentPlaySong (" + SONG_COLUMNS + ", year TEXT)");
        }

        @Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    private static synchronized SQLiteDatabase open (Context context)
    {
        // The application context keeps the long-lived static helper from holding on to an
        // activity.
        if (helper == null)
            helper = new OpenHelper (context.getApplicationContext ());
        return helper.getWritableDatabase ();
    }

    public static SQLiteDatabase getPlaylistNameDatabase (Context context)
    {
        return open (context);
    }

    public static SQLiteDatabase getPlaylistSongDatabase (Context context)
    {
        return open (context);
    }

    public static SQLiteDatabase getFavoriteSongDatabase (Context context)
    {
        return open (context);
    }

    public static SQLiteDatabase getRecentSongDatabase (Context context)
    {
        return open (context);
    }

    /**
     * Closes the database; the next use opens it again.
     */
    public static synchronized void close ()
    {
        if (helper != null)
        {
            helper.close ();
            // Clearing the helper makes the next open() create a new one and reopen the file.
            helper = null;
        }
    }

    private static boolean exists (SQLiteDatabase db, String table, String selection, String... args)
    {
        Cursor cursor = db.query (table, null, selection, args, null, null, null);
        try
        {
            // Only the row count is used. The null column list simply selects every column.
            return cursor.getCount () > 0;
        }
        finally
        {
            cursor.close ();
        }
    }

    private static ContentValues songValues (Song song)
    {
        ContentValues values = new ContentValues ();
        values.put ("song_id", song.getId ());
        values.put ("title", song.getTitle ());
        values.put ("artist", song.getArtist ());
        values.put ("genre", song.getGenre ());
        values.put ("track_type", song.getTrackType ());
        values.put ("stream_url", song.getStreamUrl ());
        values.put ("duration", song.getDuration ());
        values.put ("like_count", song.getLikeCount ());
        values.put ("play_count", song.getPlayCount ());
        // album is left out because only TablePlaylistSong has that column; addSongToPlaylist adds
        // it there. All three song tables have year.
        values.put ("year", song.getYear ());
        return values;
    }

    /**
     * Returns the new playlist's id, or 0 when a playlist of that name exists.
     */
    public static long createPlaylist (String name, Context context)
    {
        SQLiteDatabase db = open (context);
        // NOCASE makes "Rock" and "rock" the same name. The 0 result cannot clash with a real id,
        // since AUTOINCREMENT ids start at 1. A failed insert returns -1.
        if (exists (db, "TablePlaylistName", "name = ? COLLATE NOCASE", name))
            return 0;
        ContentValues values = new ContentValues ();
        values.put ("name", name);
        long id = db.insert ("TablePlaylistName", null, values);
        AppData.loadPlaylists (context);
        return id;
    }

    public static long renamePlaylist (String playlistId, Context context, String name)
    {
        ContentValues values = new ContentValues ();
        values.put ("name", name);
        // Returns the rows changed, so 0 means no playlist has that id.
        int count = open (context).update ("TablePlaylistName", values, "id = ?", new String [] {playlistId});
        AppData.loadPlaylists (context);
        return count;
    }

    public static long deletePlaylist (String playlistId, Context context)
    {
        // Only the name row goes; the playlist's songs stay until deletePlaylistSongs is called.
        return open (context).delete ("TablePlaylistName", "id = ?", new String [] {playlistId});
    }

    /**
     * Deletes the songs of a playlist, and loads the playlist songs again so that no screen
     * shows them.
     */
    public static long deletePlaylistSongs (String playlistId, Context context)
    {
        int count = open (context).delete ("TablePlaylistSong", "playlist_id = ?", new String [] {playlistId});
        AppData.loadPlaylistSongs (context);
        return count;
    }

    /**
     * Returns 0 when the song is already in that playlist, else the new row's id.
     */
    public static long addSongToPlaylist (Song song, String playlistId, Context context)
    {
        SQLiteDatabase db = open (context);
        if (exists (db, "TablePlaylistSong", "song_id = ? AND playlist_id = ?", song.getId (), playlistId))
            return 0;
        ContentValues values = songValues (song);
        values.put ("is_permalink", 0);
        // The position is the playlist's row count before the insert. Example: a playlist holding
        // 3 songs gives the new song position 3.
        values.put ("position", (int) DatabaseUtils.queryNumEntries (db,
                "TablePlaylistSong", "playlist_id = ?", new String [] {playlistId}));
        values.put ("album", song.getAlbum ());
        values.put ("playlist_id", playlistId);
        long id = db.insert ("TablePlaylistSong", null, values);
        AppData.loadPlaylistSongs (context);
        return id;
    }

    public static long removeSongFromPlaylist (String songId, String playlistId, Context context)
    {
        return open (context).delete ("TablePlaylistSong", "song_id = ? AND playlist_id = ?",
                new String [] {songId, playlistId});
    }

    /**
     * Returns the count of playlist song rows updated.
     */
    public static int updateSongTags (String songId, String title, String artist, String album,
            String genre, String trackType, String year, Context context)
    {
        ContentValues values = new ContentValues ();
        values.put ("title", title);
        values.put ("artist", artist);
        values.put ("album", album);
        values.put ("genre", genre);
        values.put ("track_type", trackType);
        values.put ("year", year);
        // The tags change in every playlist holding the song. Favourites and recent songs keep
        // their old values.
        return open (context).update ("TablePlaylistSong", values, "song_id = ?", new String [] {songId});
    }

    /**
     * Returns the new row's id, or 0 when the song is already a favourite.
     */
    public static long addFavoriteSong (Song song, Context context)
    {
        SQLiteDatabase db = open (context);
        if (exists (db, "TableFavoriteSong", "song_id = ?", song.getId ()))
            return 0;
        long id = db.insert ("TableFavoriteSong", null, songValues (song));
        AppData.loadFavorites (context);
        return id;
    }

    public static long removeFromFavorites (String songId, Context context)
    {
        return open (context).delete ("TableFavoriteSong", "song_id = ?", new String [] {songId});
    }

    /**
     * Records a song that starts playing as the newest recent song; a song played again moves to
     * the newest place.
     */
    public static long addRecentSong (Song song, Context context)
    {
        SQLiteDatabase db = open (context);
        // Deleting first keeps one row per song, and the insert then gives it the newest rowid.
        db.delete ("TableRecentPlaySong", "song_id = ?", new String [] {song.getId ()});
        long id = db.insert ("TableRecentPlaySong", null, songValues (song));
        AppData.loadRecentSongs (context);
        return id;
    }

    /**
     * Removes a song from the recent songs.
     */
    public static long removeSong (String songId, Context context)
    {
        return open (context).delete ("TableRecentPlaySong", "song_id = ?", new String [] {songId});
    }
}
