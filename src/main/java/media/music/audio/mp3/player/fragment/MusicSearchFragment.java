/*
 * Shows a search box over a list of songs fetched over HTTP as a JSON array, and starts playback
 * when a row is tapped. A submitted query clears the list, resets paging and goes through
 * searchSongs to requestSongs. requestSongs sends one request on its own Volley queue and parses
 * the answer into Song objects, which are appended to songs on the UI thread. The scroll listener
 * asks for a second page when the list rests at its last row, canLoadMore is true and fewer than
 * two pages are loaded. A tap hands songs and the index to the static PlaybackState, then starts
 * or restarts AudioService, messages its handler, or opens MusicPlayerActivity. The list view,
 * adapter and host activity are static so that refreshList can redraw rows from outside.
 */
package media.music.audio.mp3.player.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import media.music.audio.mp3.player.LoadingDialog;
import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.MusicPlayerActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.SongSearchAdapter;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.services.AudioService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchFragment extends android.support.v4.app.Fragment {

    /**
     * Application context set in setupViews; used for the search service lookup, the adapter and
     * toasts.
     */
    private Context context;
    /**
     * Static so refreshList can reach it; it holds the view of the most recently created fragment.
     */
    private static ListView searchListView = null;
    /**
     * Backing list of the adapter; each page is appended to it, and it can also be the same object
     * as PlaybackState.songs.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Replaced on every request; the response and error callbacks dismiss whatever dialog this
     * field holds when they run.
     */
    private LoadingDialog loadingDialog;
    private static SongSearchAdapter adapter = null;
    private static android.support.v4.app.FragmentActivity hostActivity;
    /**
     * Query that scroll paging repeats; set on each submit before the first request goes out.
     */
    private String lastQuery = null;
    /**
     * Pages appended since the last submit; 0 selects URL variant 1 and anything higher selects
     * variant 2, and the scroll listener stops requesting at 2.
     */
    private int pageNumber = 0;
    private int songOffset = 0;
    /**
     * Paging gate: false while a request is in flight and after a parse failure, true after a
     * response parses.
     */
    private boolean canLoadMore = false;

    public MusicSearchFragment() {
    }

    /**
     * Binds the adapter, search box, cancel label, scroll listener and row taps; called from
     * onCreateView, so it runs each time the view is created.
     */
    private void setupViews(View view) {
        hostActivity = getActivity();
        AppData.updateFailureCount(true);

        context = getActivity().getApplicationContext();
        MainActivity.updateHeader(getString(R.string.search), false);

        searchListView = (ListView) view.findViewById(R.id.search_music_listview);

        // The adapter wraps songs by reference, so addAll or clear followed by
        // notifyDataSetChanged is enough to show the change.
        adapter = new SongSearchAdapter(songs, context, getActivity());
        searchListView.setAdapter(adapter);

        final SearchView searchView = (SearchView) view.findViewById(R.id.item_search_view);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setFocusable(true);
        // Not iconified means the box opens already expanded; with the focus request, the user can
        // type at once.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Returning false lets typing pass through unhandled, so a search starts only on
                // submit.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {

                AppData.logDebug("on query submit: " + query);

                // Paging is reset only when there are rows to clear; pageNumber rises only when
                // rows are appended, so an empty list means a fresh start.
                if (null != songs && songs.size() > 0) {
                    pageNumber = 0;
                    songOffset = 0;
                    // A queue playing these results keeps them as a copy of its own.
                    if (PlaybackState.songs == songs) {
                        PlaybackState.songs = new ArrayList<>(songs);
                    }
                    songs.clear();
                    // Submit runs on the UI thread, where runOnUiThread executes the runnable at
                    // once, so the list is redrawn empty before the request starts.
                    hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                // Stored before the request so the scroll listener asks for page two of this same
                // query.
                lastQuery = query;
                searchSongs(query);
                searchView.clearFocus();
                // Returning true marks the submit as handled, so the SearchView does not also
                // launch its own search intent.
                return true;
            }
        });

        String search_text = "";
        Map<String, String> params = AppData.getSettings();
        if (params != null) {
            // A stored "search_song" setting pre-fills the box, and setQuery with submit true runs
            // onQueryTextSubmit, searching right away.
            search_text = params.get("search_song");
        }
        if (null != search_text && !search_text.equals("")) {
            searchView.setQuery(search_text, true);
        }

        TextView cancelSearchView = (TextView) view.findViewById(R.id.cancel_textview);
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the box without submitting; the rows already shown stay.
                searchView.setQuery("", false);
            }
        });

        searchListView.setOnScrollListener(createScrollListener());

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppData.logDebug("Item Position : " + position);

                // Without a network, nothing is changed in PlaybackState and only an alert is
                // shown.
                if (AppData.isNetworkAvailable(getActivity())) {
                    // The playback fields are written before the service is started or messaged,
                    // because those paths read the new index from PlaybackState.
                    PlaybackIndex.position = position;
                    // The playlist refers to this fragment's songs list, so a later page extends
                    // it; a new search hands the playlist a copy before it clears the list.
                    PlaybackState.songs = songs;
                    PlaybackState.currentIndex = position;
                    PlaybackState.songSelected = true;

                    // Not running: starting the service is enough for it to pick up the selected
                    // song.
                    if (AppData.isServiceRunning(AudioService.class.getName(), getActivity().getApplicationContext()) == false) {
                        PlaybackState.isPaused = false;
                        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                        getActivity().getApplicationContext().startService(serviceIntent);
                    } else if (null == PlaybackState.handler) {
                        PlaybackState.isPaused = false;
                        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                        getActivity().getApplicationContext().stopService(serviceIntent);
                        getActivity().getApplicationContext().startService(serviceIntent);
                    } else {
                        Song tmpSong = songs.get(position);
                        if (AudioService.getInstance() != null) {
                            // The tapped song is already the current track, so the player screen
                            // is opened instead of restarting it.
                            if (tmpSong.getId().equalsIgnoreCase(AppData.currentTag)) {
                                Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                                startActivity(intent);
                            } else {
                                PlaybackState.isPaused = false;

                                if (null != PlaybackState.handler.obtainMessage()) {
                                    // An empty message from the handler signals the service to
                                    // play PlaybackState.currentIndex.
                                    PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());

                                } else {
                                    Intent serviceIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                                    getActivity().getApplicationContext().stopService(serviceIntent);
                                    getActivity().getApplicationContext().startService(serviceIntent);
                                }
                            }
                        } else {
                            // No service instance is available, but the handler exists, so the
                            // same message path is used.
                            PlaybackState.isPaused = false;

                            if (null != PlaybackState.handler.obtainMessage()) {
                                PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());

                            } else {
                                Intent serviceIntent = new Intent(getActivity().getApplicationContext(), AudioService.class);
                                getActivity().getApplicationContext().stopService(serviceIntent);
                                getActivity().getApplicationContext().startService(serviceIntent);
                            }

                        }

                    }
                } else {
                    String string = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), string, false);
                }
            }
        });
    }

    /**
     * Single entry for both a new search and the next page; page choice comes from pageNumber.
     */
    private void searchSongs(String query) {
        AppData.logDebug("getDataFromUrl Called");

        requestSongs(query);
    }

    private void requestSongs(String query) {
        // Cleared first so no scroll event can start a second request while this one runs.
        canLoadMore = false;

        String message = getResources().getString(R.string.loadig_data);
        loadingDialog = new LoadingDialog(getActivity(), message);
        loadingDialog.show();

        String search_query = "";
        String url = "";
        try {
            // The query is form-encoded before it goes into the URL, e.g. "love song" becomes
            // "love+song".
            search_query = URLEncoder.encode(query, "UTF-8");
            String search_song_url = "";

            // Every branch picks the same way: pageNumber 0 gives variant 1 and anything higher
            // gives variant 2. For example, the first submit uses 1, and after one page is
            // appended pageNumber is 1, so scrolling uses 2.
            Map<String, String> params = AppData.getSettings();
            if (params != null) {
                String from = params.get("from_search");
                if (null != from) {
                    if (from.equalsIgnoreCase("BillBoardSearch") || from.equalsIgnoreCase("Top100Search")) {

                        if (pageNumber <= 0) {
                            search_song_url = AppData.buildSearchUrl(search_query, 1);
                            AppData.logDebug("Search URL 1 : " + search_song_url);
                        } else {
                            search_song_url = AppData.buildSearchUrl(search_query, 2);
                            AppData.logDebug("Search URL 2 : " + search_song_url);
                        }
                    } else {
                        if (pageNumber <= 0) {
                            search_song_url = AppData.buildSearchUrl(search_query, 1);
                            AppData.logDebug("Search URL 1 : " + search_song_url);
                        } else {
                            search_song_url = AppData.buildSearchUrl(search_query, 2);
                            AppData.logDebug("Search URL 2 : " + search_song_url);
                        }
                    }
                } else {
                    // Settings without a "from_search" entry, e.g. after the process was restarted,
                    // use the same URL variants.
                    search_song_url = AppData.buildSearchUrl(search_query, pageNumber <= 0 ? 1 : 2);
                }
            } else {
                if (pageNumber <= 0) {
                    search_song_url = AppData.buildSearchUrl(search_query, 1);
                    AppData.logDebug("Search URL 1 : " + search_song_url);
                } else {
                    search_song_url = AppData.buildSearchUrl(search_query, 2);
                    AppData.logDebug("Search URL 2 : " + search_song_url);
                }
            }

            url = search_song_url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A URL left empty by a failed encoding sends no request and leaves the loading dialog
        // showing and canLoadMore false.
        if (URLUtil.isValidUrl(url)) {
            // The queue serves this one request, and is stopped once its answer or error is in.
            final com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());
            // Volley delivers the response and error callbacks on the main thread, so the
            // runOnUiThread calls inside them execute immediately.
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();

                            AppData.logAlways("Top 100 Itunes Response: " + response);

                            try {
                                // A body that is not a JSON array throws here; the catch closes
                                // the dialog, and canLoadMore stays false until the next submit.
                                JSONArray mainJsonArray = new JSONArray(response);

                                if (null != mainJsonArray) {

                                    String track_id = "", track_name = "", author = "", stream_url = "",
                                            genre = "", track_type = "", release_year = "";
                                    int duration = 0;
                                    int favoriteCount = 0, playbackCount = 0;
                                    List<Song> tempSongs = new ArrayList<>();

                                    // Parses into a temporary list so songs is touched only on the
                                    // UI thread, and only after the whole array has parsed.
                                    for (int k = 0; k < mainJsonArray.length(); k++) {
                                        JSONObject obj = mainJsonArray.getJSONObject(k);
                                        if (obj != null) {
                                            // A count the track lacks is 0, not the previous track's.
                                            duration = 0;
                                            favoriteCount = 0;
                                            playbackCount = 0;

                                            // Missing text fields become empty strings, so Song
                                            // never receives null for them.
                                            track_id = obj.has("id") ? obj.getString("id") : "";
                                            track_name = obj.has("title") ? obj.getString("title")
                                                    : "";

                                            // author is set on each track, to "" when "user" or
                                            // its "username" is absent, so it never carries over
                                            // from the previous track.
                                            if (obj.has("user")) {
                                                JSONObject user = obj.getJSONObject("user");

                                                if (null != user) {
                                                    author = user.has("username") ? user.getString("username") : "";

                                                }
                                            } else {
                                                author = "";
                                            }

                                            if (obj.has("duration")) {
                                                // getInt throws on a non-numeric value, and then the
                                                // whole page is dropped through the JSONException
                                                // catch.
                                                duration = obj.getInt("duration");
                                            }
                                            if (obj.has("favoritings_count")) {
                                                favoriteCount = obj.getInt("favoritings_count");
                                            }
                                            if (obj.has("playback_count")) {
                                                playbackCount = obj.getInt("playback_count");
                                            }
                                            stream_url = obj.has("stream_url") ? obj
                                                    .getString("stream_url") : "";
                                            genre = obj.has("genre") ? obj.getString("genre")
                                                    : "";
                                            track_type = obj.has("track_type") ? obj.getString
                                                    ("track_type") : "";
                                            release_year = obj.has("release_year") ? obj.getString
                                                    ("release_year") : "";

                                            Song song = new Song(track_id,
                                                    track_name, author, duration, favoriteCount,
                                                    playbackCount, stream_url, genre, track_type,
                                                    release_year, true, "");

                                            tempSongs.add(song);
                                        }
                                    }

                                    // Set even when the page is empty; pageNumber then stays put,
                                    // so scrolling to the bottom repeats the same variant.
                                    canLoadMore = true;

                                    if (null != tempSongs && tempSongs.size() > 0) {
                                        // Counted before the rows are posted, so the next request
                                        // already uses variant 2.
                                        pageNumber++;

                                        AppData.logDebug("Song List Size : " + songs.size());

                                        // A detached fragment skips the append but keeps the
                                        // raised pageNumber.
                                        if (getActivity() != null && isAdded()) {

                                            AppData.logDebug("runOnUiThread from asynctask Called");

                                            final List<Song> finalList = tempSongs;
                                            hostActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (null != adapter) {
                                                        // The rows are added in the same UI step as
                                                        // notifyDataSetChanged, so the adapter never sees
                                                        // the list change without being told.
                                                        songs.addAll(finalList);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        if (getActivity() != null && isAdded()) {
                                            // An empty array is reported with a toast; the dialog
                                            // is still closed below.
                                            Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    if (null != loadingDialog && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // AppData turns the Volley error into a message shown in an alert; canLoadMore
                    // stays false, so scrolling will not retry.
                    String errorMessage = AppData.getErrorMessage(error, getActivity());
                    AppData.showAlertDialog(getActivity(), errorMessage, false);
                }
            });


            // Add to the request queue
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The retry policy above allows a 50000 ms timeout and one retry with Volley's default
            // backoff multiplier.
            queue.add(stringRequest);
        }

    }

    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {/* dummy impl */}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                // Reads the static list view rather than the view parameter; they are the same
                // view unless another fragment instance has replaced it.
                int count = searchListView.getCount();
                AppData.logDebug("BGTask Finish : " + canLoadMore);
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (canLoadMore) {

                        // A threshold of 1 means the last row must be visible: with 20 rows,
                        // position 19 ≥ 20 − 1 triggers. Together with pageNumber < 2, at most two
                        // pages are loaded per query.
                        if (searchListView.getLastVisiblePosition() >= count - threshold && pageNumber < 2) {

                            // Cleared here as well, so further idle events before requestSongs
                            // runs cannot queue a duplicate request.
                            canLoadMore = false;

                            searchSongs(lastQuery);
                        }
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music_search, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Static hook for other classes to redraw the visible rows after playback state changes,
     * without changing the data.
     */
    public static void refreshList() {
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // invalidateViews rebinds the visible rows, so per-row state held outside
                        // songs is shown again.
                        searchListView.invalidateViews();
                    }
                }
            });
        }
    }
}
