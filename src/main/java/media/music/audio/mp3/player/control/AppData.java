/*
 * Keeps process-wide static state for the music player and supplies the helpers that fill and read
 * it. Loaders parse bundled JSON assets through readAssetText into country, category and billboard
 * lists. Other loaders query the playlist, playlist-song, favorite and recent tables obtained from
 * PlaylistDatabase into song lists and a map of songs keyed by playlist id. Each loader replaces
 * its collection with a new object before reading, and getters return those same objects, so
 * callers share and can change them. The country, category, billboard and map getters return null
 * until their loader has run, while the playlist, entry, favorite and recent getters create empty
 * lists on demand. A single SharedPreferences file holds the country, lock and password values.
 */
package media.music.audio.mp3.player.control;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.BillboardChart;
import media.music.audio.mp3.player.model.Category;
import media.music.audio.mp3.player.model.Playlist;
import media.music.audio.mp3.player.model.PlaylistSong;
import media.music.audio.mp3.player.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds App-wide Data
 * Such data includes boolean flags, access to currently running Activity or Fragment*
 *
 */
public class AppData
{

    /**
     * Counter set by updateFailureCount
     */
    private static int failureCount=0;


    /**
     * If true, logDebug writes messages to the log
     */
    public static boolean loggingEnabled=true;


    public static boolean loading=false;

    /**
     * Set when a screen other than Home has been opened
     */
    private static boolean fragmentOpened=false;


    /**Stack of Fragments
     *
     */
    public static final Stack<Fragment> fragmentStack=new Stack<>();


    /**
     * If not null, this is the current Activity
     */
    private static FragmentActivity currentActivity=null;

    /**
     * Settings stored by key
     */
    private static Map<String,String> settingsMap=new HashMap<String,String>();



    public static String currentTag=null;

    /**List of Countries
     *
     */
    private static List<BillboardChart> countryList=null;

    /**List of Categories
     *
     */
    private static List<Category> categoryList=null;

    /**List of Billboards
     *
     */
    private static List<BillboardChart> billboardList=null;


    /**Songs of all Playlists together with their Playlist data
     */
    private static List<PlaylistSong> playlistEntries=null;

    /**User Playlist Names
     *
     */
    private static List<Playlist> playlists=null;

    /**Playlist Songs organized by PlaylistId
     *
     */
    private static Map<String,List<Song>> songsByPlaylist=null;



    /**All users Favorite Songs
     *
     */
    private static List<Song> favoriteSongs=null;

    /**Recently played Songs
     *
     */
    private static List<Song> recentSongs=null;


    private static List<String> pendingNames=null;


    /**Collected log messages
     */
    private static List<String> logMessages=new ArrayList<>();


    /**
     * Configuration data for the App.
     *
     */
    private static JSONObject config=null;




    /**
     * Splits the time into whole seconds and whole minutes, then keeps only the minutes within the
     * hour and the seconds within the minute, with no zero padding: 65000 ms gives "1:5", and
     * 3700000 ms (61 minutes 40 seconds) gives "1:40" because the hour is discarded.
     */
    public static String formatMinutesSeconds(int TimeInMillis) {

        long millis=TimeInMillis;

        // Integer division truncates, so 1999 ms counts as 1 second.
        long seconds = (millis / 1000) ;

        long minutes=seconds/60;

        long seconds_remainder=seconds % 60;

        long minutes_remainder=minutes%60;

        return minutes_remainder+":"+seconds_remainder;

    }


    /**Formats a duration in milliseconds as [hours:]mm:ss
     * @param millis
     * @return
     */
    public static String formatMillis(long millis) {

        String result = "";

        // Minutes and seconds are padded to two digits, while hours are never wrapped at 24. For
        // example, 3725000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so the
        // result is "1:02:05"; 65000 ms gives "01:05".
        long seconds = millis / 1000 % 60;
        long minutes = millis / (1000 * 60) % 60;
        long hours = millis / (1000 * 60 * 60);

        String string_seconds = "";
        String string_minutes = "";
        String string_hours = "";

        if (seconds < 10)
            string_seconds = "0" + seconds;
        else
            string_seconds = "" + seconds;

        if (minutes < 10)
            string_minutes = "0" + minutes;
        else
            string_minutes = "" + minutes;

        string_hours = "" + hours;

        // The hour field and its separator are left out for anything under one hour, so the result
        // has either two or three fields.
        if (hours > 0) {
            result = string_hours + ":" + string_minutes + ":" + string_seconds;
        } else {
            result = string_minutes + ":" + string_seconds;
        }
        return result;
    }

    /**
     * Loads the whole asset into memory in one buffer sized from available() and filled by a
     * single read call. Any IOException is printed and null is returned, and the JSON loaders pass
     * that result straight to the JSONObject constructor.
     */
    public static String readAssetText(Context context, String fileName) {
        String text = null;

        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded as UTF-8 whatever the platform default charset is.
            text = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return text;

    }//end readAssetText

    /**
     * Maps a Volley failure to a localized message from the activity's string resources. A null
     * error, or any VolleyError subtype not tested here, yields an empty string.
     */
    public static String getErrorMessage(VolleyError volleyError,FragmentActivity activity) {

       String message="";

        if (volleyError instanceof TimeoutError) {

            message = activity.getString(R.string.timeout_error);

        } else if (volleyError instanceof com.android.volley.NoConnectionError) {

            // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
            // before the NetworkError branch; both end with the same connection message.
            message = activity.getString(R.string.internet_connection_error);

        } else if (volleyError instanceof AuthFailureError) {
            message = activity.getString(R.string.authentication_error);
        } else if (volleyError instanceof ServerError) {
            // ServerError and ParseError share one message.
            message = activity.getString(R.string.server_parse_error);

        } else if (volleyError instanceof NetworkError) {
            message = activity.getString(R.string.internet_connection_error);

        } else if (volleyError instanceof com.android.volley.ParseError) {
            message = activity.getString(R.string.server_parse_error);
        }

        return message;

    }//end getErrorMessage

    /**Returns the full Search Query URL for hearthis
     * @param search_term
     * @param page
     * @return
     */
    public static String buildSearchUrl(String search_term,int page)
    {
        // The term is lowercased and inserted as it stands, and count is fixed at 100; for
        // example, ("Jazz", 2) produces the query t=jazz&page=2&count=100.
        String query_str="https://api-v2.hearthis.at/search/?t="+search_term.toLowerCase()+"&page="+page+"&count=100";

        return query_str;

    }//end buildSearchUrl

    /**
     * Returns the list built by loadCountries, or null before the first load.
     */
    public static List<BillboardChart> getCountryList()
    {
        return countryList;
    }

    /**Iterates through countries.json in assets folder and creates the Country Objects
     *
     * @param countryImages
     * @param applicationContext
     */
    public static void loadCountries(Context applicationContext,TypedArray countryImages) {

        // The old list is dropped before parsing starts, so readers see only the new, possibly
        // partial, list.
        countryList = new ArrayList<>();
        // The saved code falls back to the device locale's country. It is compared
        // case-insensitively with each entry's id to mark the matching entry as selected.
        String country_selected = getSavedCountry(applicationContext);

        String data_string = readAssetText(applicationContext,"countries.json");


        BillboardChart country=null;

        try
        {

            JSONObject data = new JSONObject(data_string);

            if(data!=null)
            {

                // A missing "countries" key throws JSONException, which the catch block below
                // handles, ending the load.
                JSONArray countries = data.getJSONArray("countries");

                if(countries!=null)
                {


                    for (int i = 0; i < countries.length(); i++)
                    {
                        JSONObject countryObj = countries.getJSONObject(i);

                        if(countryObj!=null)
                        {
                            String CountryName=null;
                            String CountryCode=null;
                            int imageResourceId=-1;

                            // getString throws when name or id is missing, which stops the loop at
                            // that entry.
                            CountryName = countryObj.getString("name");
                            CountryCode = countryObj.getString("id");
                            // Images are matched by position: entry i of countries.json takes
                            // resource i of the typed array, so both must keep the same order.
                            // When the array has no resource at that index, -1 is stored.
                            imageResourceId= countryImages.getResourceId(i,-1);
                            boolean selected=false;
                            //if this the selected country?
                            if(country_selected.equalsIgnoreCase(CountryCode))
                            {
                                selected=true;

                            }
                            country=new BillboardChart(CountryName,CountryCode, imageResourceId,selected);
                            countryList.add(country);

                        }//end if country not null
                    }//end for

                }
            }
        }
        catch (JSONException jsonE)
        {
            // On a JSON error the stack trace is printed and the method returns normally, keeping
            // any countries already added.
            jsonE.printStackTrace();
        }
    }

    /**
     * Shows the message in a custom layout with no title and a transparent window background. If
     * the activity is already finishing, nothing is shown, so no dialog is attached to a closing
     * window.
     */
    public static final void showAlertDialog(final FragmentActivity activity, String message, final boolean finishOnClose)
    {
        // Set up alert dialog
        if(!activity.isFinishing()) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Touches outside the dialog are ignored, so the OK button is the way to dismiss it by
            // touch.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            TextView dialog_message = (TextView) dialog.findViewById(R.id.alert_message_textview);

            Button ok_button = (Button) dialog.findViewById(R.id.ok_button);

            dialog_message.setText(message);

            // OK dismisses the dialog first and then finishes the owning activity, but only when
            // finishOnClose is true.
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    if (finishOnClose)
                        activity.finish();
                }
            });

            dialog.show();
        }

    }//end showAlertDialog


    /**If in debug mode, print log message
     * @param message
     */
    public static void logDebug(String message)
    {
        // Uses the same tag as logAlways; turning loggingEnabled off silences only this method.
        if(loggingEnabled)
        {
            Log.v("FreeMusicPlayer",message);
        }

    }


    public static void setFragmentOpened(boolean opened)
    {
        fragmentOpened=opened;
    }


    //----------------SHARED PREFS-----------------------------------
    public static void savePreference(String key,Object value,Context context) {

        // Save preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "FreeMusicPrefsFile", Context.MODE_PRIVATE);
        // Only the keys country, lock and password_value are recognized. They are matched
        // case-insensitively but always stored under the lower-case name, and any other key writes
        // nothing. The value must have the key's type, String or Boolean, or the cast throws
        // ClassCastException.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(key.equalsIgnoreCase("country"))
        {
            editor.putString("country",(String) value);
        }
        else if(key.equalsIgnoreCase("lock"))
        {
            editor.putBoolean("lock",(boolean) value);
        }
        else if(key.equalsIgnoreCase("password_value"))
        {
            editor.putString("password_value",(String) value);
        }

        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit();

    }//end savePrefs

    /**
     * Replaces any earlier value stored under the same key.
     */
    public static void putSetting(String key,String value)
    {
        settingsMap.put(key,value);
    }

    /**
     * Stores the reference as given; getConfig returns null until this has run.
     */
    public static void setConfig(JSONObject config)
    {
        AppData.config=config;
    }

    public static void updateFailureCount(boolean success)
    {
        if(!success) {
            failureCount = 3;

        }
        else
        {
            failureCount=failureCount+1;
        }
    }



    public static boolean isTablet(Context context)
    {
        // Masks out the screen size bits, so LARGE and XLARGE screens count as tablets while SMALL
        // and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }


    /**
     * Compares the fully qualified class name with each running service that ActivityManager
     * reports. Callers pass Class.getName(), as MusicController does for AudioService.
     */
    public static boolean isServiceRunning(String serviceClassName,Context context){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service instead of a capped number.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services)
        {

            // The name must match exactly, package included, and the search stops at the first
            // match.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName()))
                return true;

        }

        return false;
    }



    public static String getSavedCountry(Context context) {

        // Restore preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "FreeMusicPrefsFile", Context.MODE_PRIVATE);

        // Locale.getDefault().getCountry() gives the country of the device locale, such as "US"
        // for en_US. It is returned only when no country has been saved.
        String default_country=Locale.getDefault().getCountry();

        return sharedPreferences.getString("country",default_country);
    }

    public static List<Category> getCategoryList()
    {
        return categoryList;
    }


    /**
     * Writes the message whatever the value of loggingEnabled.
     */
    public static void logAlways(String message)
    {
        Log.v("FreeMusicPlayer",message);

    }

    //Top Songs
    public static String buildItunesUrl(String country)
    {
        // The country code is lowercased into the path and the chart size is fixed at 100 entries,
        // so "US" selects the us feed.
        String url= "https://itunes.apple.com/"+country.toLowerCase()+"/rss/topsongs/limit="
                +100+"/explicit=true/json";

        return url;

    }

    /**
     * Current configuration data for the app
     * @return
     */
    public static JSONObject getConfig() {


        return config;

    }


    /**
     * Reads the flag that savePreference writes under "lock" in the same file, and returns false
     * when it was never set.
     */
    public static boolean isLocked(Context context)
    {
        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(
                "FreeMusicPrefsFile", Context.MODE_PRIVATE);

        return settings.getBoolean("lock", false);

    }

    public static String getSavedPassword(Context context)
    {

        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(
                "FreeMusicPrefsFile", Context.MODE_PRIVATE);

       // Returns null when no password has been saved.
       return settings.getString("password_value",null);


    }

    /**Returns the List of Billboards
     *
     * @return
     */
    public static List<BillboardChart> getBillboardList()
    {
        return billboardList;
    }

    public static void addLogMessage(String message)
    {
        // Entries are kept in the order they are added.
        logMessages.add(message);
    }

    public static Map<String, String> getSettings() {
        // Returns the live map itself, so changes made by callers are seen by putSetting and by
        // every other caller.
        return settingsMap;
    }



    /**Iterates through categories.json in assets folder and creates the Category Objects
     *
     * @param applicationContext
     */
    public static void loadCategories(Context applicationContext) {

        // Like the country list, this one is replaced before parsing, so a JSON error midway
        // leaves only the categories read so far.
        categoryList = new ArrayList<Category>();

        String data_string = readAssetText(applicationContext, "categories.json");

        Category category = null;

        try {

            JSONObject data = new JSONObject(data_string);


            if (data != null) {

                JSONArray categories = data.getJSONArray("categories");

                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject categoryObj = categories.getJSONObject(i);

                        if (categoryObj != null) {
                            String CategoryName = null;
                            String CategoryId = null;

                            // The category name is a nested object, and only its "default" string
                            // is used; a missing name object or default key throws and ends the
                            // load at that entry.
                            JSONObject nameObj = categoryObj.getJSONObject("name");

                            CategoryName = nameObj.getString("default");
                            CategoryId = categoryObj.getString("id");


                            category = new Category(CategoryName, CategoryId);

                            categoryList.add(category);

                        }//end if category is not null
                    }//end for

                }
            }//end if valid data
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }


    }//end loadCategories

    public static int getFailureCount()
    {
        return failureCount;
    }

    /**Iterates through billboard.json in assets folder and creates the Billboard Objects
     *
     * @param applicationContext
     */
    public static void loadBillboards(Context applicationContext)
    {

        // Replaced before parsing; on a JSON error the catch block keeps the charts read so far.
        billboardList = new ArrayList<BillboardChart>();

        String data_string = readAssetText(applicationContext,"billboard.json");

        BillboardChart billboard=null;

        try
        {

            JSONObject data = new JSONObject(data_string);

            if(data!=null)
            {

                // Charts are read from the "categories" array of billboard.json.
                JSONArray billboardCharts = data.getJSONArray("categories");

                if(billboardCharts!=null)
                {


                    for (int i = 0; i < billboardCharts.length(); i++)
                    {
                        JSONObject billboardObj = billboardCharts.getJSONObject(i);
                        if(billboardObj!=null)
                        {
                            String BillboardName=null;
                            String BillboardId=null;
                            int imageResourceId=-1;
                            String imageUrl=null;

                            BillboardName = billboardObj.getString("name");
                            BillboardId = billboardObj.getString("id");
                            imageUrl=billboardObj.getString("image");
                            // The image field holds a drawable resource name that is resolved at
                            // run time. getIdentifier returns 0 when no drawable has that name, so
                            // such a chart gets 0 as its image id.
                            imageResourceId = applicationContext.getResources().getIdentifier(imageUrl, "drawable", applicationContext.getPackageName());

                            billboard=new BillboardChart(BillboardName,BillboardId,imageResourceId);
                            billboardList.add(billboard);


                        }//end if billboard is not null
                    }//end for

                }
            }

        }
        catch (JSONException jsonE)
        {
            jsonE.printStackTrace();
        }


    }//end loadBillboards


    /**Returns the list of user Playlists if any
     * @return
     */
    public static List<Playlist> getPlaylists()
    {
        // Created lazily so callers always get a list, empty before loadPlaylists. loadPlaylists
        // later installs a new object, so a reference taken from here beforehand no longer follows
        // the loaded data.
        if(playlists==null)
            playlists=new ArrayList<>();

        return playlists;
    }


    /**Returns this list of playlist entries if any
     * @return
     */
    public static List<PlaylistSong> getPlaylistSongs()
    {
        // Created lazily like getPlaylists; loadPlaylistSongs replaces it with a new list.
        if(playlistEntries==null)
            playlistEntries=new ArrayList<>();

        return playlistEntries;
    }



    public static boolean isJellyBeanOrLater()
    {
        // JELLY_BEAN is API level 16, and isApi16OrHigher performs the same check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isApi16OrHigher()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Returns true for a Wi-Fi link that is connected and whose supplicant state is COMPLETED or
     * ASSOCIATED, or else for a connected mobile network. A null context or a missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        if(context!=null) {
            ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mConnectivity != null) {

                NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isAvailable() && wifiInfo.isConnected()) {

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    SupplicantState supState;
                    supState = connectionInfo.getSupplicantState();


                    //wifi is connected
                    if (String.valueOf(supState).equalsIgnoreCase("COMPLETED") ||
                            String.valueOf(supState).equalsIgnoreCase("ASSOCIATED")) {
                        // The supplicant state is compared by name. A connected Wi-Fi link still
                        // in some other state falls through to the mobile check instead of
                        // returning here.
                        return true;
                    }

                }
                // mobile network

                if (info != null && info.isAvailable() && info.isConnected()  )
                    return true;

            }

        }//end if context not null

        return false;

    }//end isNetworkAvailable

    public static void loadPlaylists(Context applicationContext)
    {

        // The old list is replaced before the query, so a null database or cursor leaves an empty
        // list.
        playlists=new ArrayList<>();

        SQLiteDatabase db=PlaylistDatabase.getPlaylistNameDatabase(applicationContext);

        if(db!=null)
        {
            // Column 0 is read as the numeric playlist id and column 1 as its name, and playlists
            // are added in cursor order.
            Cursor cursor=db.query("TablePlaylistName",null,null,null,null,null,null);

            //found playlist names
            if(cursor!=null)
            {
                int count=cursor.getCount();

                if(count>0)
                {
                    // moveToFirst runs only when count > 0, so the loop never starts on an empty
                    // cursor.
                    cursor.moveToFirst();

                    long playlist_id=0;
                    String name=null;

                    while(!cursor.isAfterLast())
                    {
                        playlist_id=cursor.getLong(0);

                        name=cursor.getString(1);

                        //create
                        Playlist playlist=new Playlist(playlist_id,name);

                        playlists.add(playlist);

                        //onward now
                        cursor.moveToNext();

                    }//end while

                }//end if count

                // The cursor is closed whether or not it returned rows.
                cursor.close();
            }//end if cursor found
        }//end if db

    }//end loadPlaylists

    public static Map<String,List<Song>> getSongsByPlaylist()
    {
        // Returns null until loadPlaylistSongs has run; the keys are the playlist ids read as
        // strings from column 13.
        return songsByPlaylist;
    }

    /**Load the Songs in the Playlists
     * @param applicationContext
     */
    public static void loadPlaylistSongs(Context applicationContext)
    {
        // Both collections are rebuilt together, so the flat entry list and the per-playlist map
        // describe the same rows.
        playlistEntries=new ArrayList<>();
        songsByPlaylist=new HashMap<>();

        SQLiteDatabase db=PlaylistDatabase.getPlaylistSongDatabase(applicationContext);

        if(db!=null)
        {
            Cursor cursor=db.query("TablePlaylistSong",null,null,null,null,null,null);

            if(cursor!=null)
            {
                int count=cursor.getCount();

                if(count>0)
                {
                    cursor.moveToFirst();

                    String song_id=null;
                    String title=null;
                    String artist=null;
                    String genre=null;
                    String track_type=null;
                    String stream_url=null;

                    String playlist_id=null;

                    String year=null;

                    String album=null;

                    int play_count=0;

                    int like_count=0;

                    int duration=0;
                    int is_permalink=0;

                    int position=0;

                    while(!cursor.isAfterLast())
                    {
                        // Fourteen columns are read by position: 0 id, 1 title, 2 artist, 3 genre,
                        // 4 track type, 5 stream url, 6 duration, 7 likes, 8 plays, 9 permalink
                        // flag, 10 position, 11 album, 12 year and 13 playlist id. The table's
                        // column order must match this.
                        song_id=cursor.getString(0);
                        title=cursor.getString(1);

                        artist=cursor.getString(2);

                        genre=cursor.getString(3);
                        track_type=cursor.getString(4);
                        stream_url=cursor.getString(5);
                        duration=cursor.getInt(6);
                        like_count=cursor.getInt(7);
                        play_count=cursor.getInt(8);
                        is_permalink=cursor.getInt(9);
                        position=cursor.getInt(10);
                        album=cursor.getString(11);
                        year=cursor.getString(12);

                        playlist_id=cursor.getString(13);

                        //onward now
                        cursor.moveToNext();

                        //create
                        Song currentSong=new Song(song_id,title,artist,
                                duration,like_count,
                                play_count,stream_url,
                                genre,track_type,
                                year,
                                true,
                                album);

                        // The cursor has already moved on, which does no harm because every field
                        // was copied into locals first. The entry wraps the same Song object that
                        // is also put into the map.
                        PlaylistSong entry=new PlaylistSong(currentSong,playlist_id,is_permalink,position);

                        //add
                        playlistEntries.add(entry);

                        //also add to map
                        logAlways("Playlist Id : "+playlist_id);

                        // Songs are grouped by playlist id in cursor order: rows for playlists
                        // "1", "2", "1" holding songs a, b, c give {"1": [a, c], "2": [b]}. The
                        // position column is stored on the entry only and plays no part in this
                        // ordering.
                        if(songsByPlaylist.containsKey(playlist_id))
                        {
                            songsByPlaylist.get(playlist_id).add(currentSong);

                        }//end if have list for this playlist
                        else {

                            //we dont have a list for this playlist, so create one
                            List<Song> songs = new ArrayList<>();

                            songs.add(currentSong);

                            songsByPlaylist.put(playlist_id, songs);
                        }

                    }//end while

                }//end if count

                cursor.close();
            }//end if cursor found
        }//end if db

    }//end loadPlaylistSongs




    public static List<Song> getFavoriteSongs()
    {
        // Created lazily so callers always get a list; loadFavorites replaces it with a new
        // object.
        if(favoriteSongs==null)
        {
            favoriteSongs=new ArrayList<>();
        }

        return favoriteSongs;

    }//end getFavoriteSongs


    public static void loadFavorites(Context applicationContext)
    {
        // Replaced on every load, and stays empty when the database or cursor is null or there are
        // no rows.
        favoriteSongs=new ArrayList<>();

        SQLiteDatabase db=PlaylistDatabase.getFavoriteSongDatabase(applicationContext);

        if(db!=null)
        {
            Cursor cursor=db.query("TableFavoriteSong",null,null,null,null,null,null);

            if(cursor!=null)
            {
                int count=cursor.getCount();

                if(count>0)
                {
                    // Columns 0 to 9 are read by position. Favorites have an empty album.
                    cursor.moveToLast();

                    String song_id=null;
                    String title=null;
                    String artist=null;
                    String genre=null;
                    String track_type=null;
                    String stream_url=null;

                    String year=null;

                    int play_count=0;

                    int duration=0;
                    int like_count=0;


                    // The loop ends once moveToPrevious steps off the first row, so rows r0, r1,
                    // r2 yield the list [r2, r1, r0].
                    while(!cursor.isBeforeFirst())
                    {

                            song_id=cursor.getString(0);
                            title=cursor.getString(1);

                            artist=cursor.getString(2);

                            genre=cursor.getString(3);
                            track_type=cursor.getString(4);
                            stream_url=cursor.getString(5);
                            duration=cursor.getInt(6);
                            like_count=cursor.getInt(7);
                            play_count=cursor.getInt(8);
                            year=cursor.getString(9);


                        //onward now
                        //through favorites in reverse order
                        cursor.moveToPrevious();

                        //create
                        Song currentSong=new Song(song_id,title,artist,
                                duration,like_count,
                                play_count,stream_url,
                                genre,track_type,
                                year,
                                true,
                                "");

                        //add
                        favoriteSongs.add(currentSong);

                        // Each favorite's id is also appended to logMessages.
                        addLogMessage(song_id);

                    }//end while

                }//end if count

                cursor.close();
            }//end if cursor found
        }//end if db

    }//end loadFavorites









    public static List<Song> getRecentSongs()
    {
        if(recentSongs==null)
        {
            // Created lazily so callers always get a list; loadRecentSongs replaces it with a new
            // object.
            recentSongs=new ArrayList<>();
        }

        return recentSongs;

    }//end getRecentSongs

    public static void loadRecentSongs(Context applicationContext)
    {
        recentSongs=new ArrayList<>();

        SQLiteDatabase db=PlaylistDatabase.getRecentSongDatabase(applicationContext);

        if(db!=null)
        {
            Cursor cursor=db.query("TableRecentPlaySong",null,null,null,null,null,null);

            if(cursor!=null)
            {
                int count=cursor.getCount();

                if(count>0)
                {
                    // Starts on the last row because the walk runs backwards.
                    cursor.moveToLast();

                    String song_id=null;
                    String title=null;
                    String artist=null;
                    String genre=null;
                    String track_type=null;
                    String stream_url=null;

                    String year=null;

                    int play_count=0;

                    int duration=0;
                    int like_count=0;


                    // Uses the same reverse walk as loadFavorites, so the last row of
                    // TableRecentPlaySong becomes element 0 of the list.
                    while(!cursor.isBeforeFirst())
                    {

                        song_id=cursor.getString(0);
                        title=cursor.getString(1);

                        artist=cursor.getString(2);

                        genre=cursor.getString(3);
                        track_type=cursor.getString(4);
                        stream_url=cursor.getString(5);
                        duration=cursor.getInt(6);
                        like_count=cursor.getInt(7);
                        play_count=cursor.getInt(8);
                        year=cursor.getString(9);


                        //onward now
                        //through recent songs in reverse order
                        cursor.moveToPrevious();

                        //create
                        Song currentSong=new Song(song_id,title,artist,
                                duration,like_count,
                                play_count,stream_url,
                                genre,track_type,
                                year,
                                true,
                                "");

                        //add
                        recentSongs.add(currentSong);

                        // Every loaded song id is added to the in-memory logMessages list, which only
                        // grows.
                        addLogMessage(song_id);

                    }//end while

                }//end if count

                cursor.close();
            }//end if cursor found
        }//end if db

    }//end loadRecents


    public static FragmentActivity getCurrentActivity()
    {
        return currentActivity;
    }

}//end AppData
