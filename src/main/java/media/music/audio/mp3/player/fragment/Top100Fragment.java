/*
 * Fetches the iTunes top chart for the saved country and lists its song names; tapping a name
 * opens a search for it. setupView checks the network and calls requestTop100, which shows a
 * loading dialog and sends one GET through a fresh Volley queue. On success the "feed" object is
 * stored with AppData.setConfig, and loadTopSongs reads it back through AppData.getConfig.
 * loadTopSongs collects each entry's "im:name" label into topSongNames and binds Top100Adapter,
 * which draws one row per name. The loading dialog is dismissed on success, on a parsing error and
 * on a network error.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import media.music.audio.mp3.player.LoadingDialog;
import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top100Fragment extends Fragment {
    private Context context = null;
    private ListView listView;
    /**
     * Created in requestTop100; the response and error callbacks dismiss it, so they rely on it
     * being set first.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Replaced with a new list at each load; the adapter and the click handler both index into it.
     */
    private List<String> topSongNames = null;
    private String logTag = "FreeMusicPlayer";
    private boolean debug = AppData.loggingEnabled;

/**
 * Function to load top 100 song name
 * */
    private void loadTopSongs() {

        // Starts empty so that a null config or an early parse error still yields a list for the
        // adapter, possibly a short one.
        topSongNames = new ArrayList<String>();

        JSONObject configObject = AppData.getConfig();
        if (configObject != null) {
            try {

                JSONArray entryArray = configObject.getJSONArray("entry");
                if (entryArray != null) {
                    // Declared outside the loop, so it keeps the previous entry's value between
                    // iterations.
                    String songName = null;
                    // For example, with three entries labelled A, B and C the list becomes [A, B,
                    // C]. If the second entry lacks "im:name", getJSONObject throws, the loop
                    // stops and the list holds only A.
                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject itemObject = entryArray.getJSONObject(i);
                        if (itemObject != null) {
                            JSONObject imNameObject = itemObject
                                    .getJSONObject("im:name");
                            if (imNameObject != null) {
                                songName = imNameObject.getString("label");
                            }
                            if (songName != null) {

                                topSongNames.add(songName);
                            }
                        }

                    }
                }
                // Dismissed only after all entries are read.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {

                e.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        // Reached after either path, so the list is bound even when parsing stopped partway and
        // shows whatever names were collected.
        Top100Adapter top100Adapter = new Top100Adapter();
        listView.setAdapter(top100Adapter);

    }

    private void setupView(View rootView) {
        AppData.updateFailureCount(true);
        context = getActivity().getApplicationContext();

        listView = (ListView) rootView
                .findViewById(R.id.category_listview);

        // Update header
        MainActivity.updateHeader("iTunes Top 100", false);

        // The saved country selects which chart is requested.
        String country = AppData.getSavedCountry(context);
        if (debug) {
            Log.v(logTag, "Selected Country : " + country);
        }

        // Without a network no request is sent and the list gets no adapter; the alert explains
        // why.
        if(AppData.isNetworkAvailable(getActivity())){
            requestTop100(country);
        }
        else{
            String msg = getResources().getString(R.string.internet_message);
            AppData.showAlertDialog(getActivity(), msg, false);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(AppData.isNetworkAvailable(getActivity())){
                    // The tapped name becomes the search term, and "Top100Search" the source, for
                    // the search screen.
                    AppData.putSetting("search_song",
                            topSongNames.get(position)
                    );
                    AppData.putSetting("from_search", "Top100Search");
                    MusicSearchFragment searchFragment = new MusicSearchFragment();
                    ((MainActivity) getActivity()).showFragment(searchFragment, true, "SearchFragment");
                }
                else{
                    String msg = getResources().getString(R.string.internet_message);
                    AppData.showAlertDialog(getActivity(), msg, false);
                }
            }
        });

    }

    /**
     * Function to Request for top 100 songs
     * */
    private void requestTop100(String country) {
        String dialogMessage = getResources().getString(R.string.loadig_genres);
        progressDialog = new LoadingDialog(getActivity(), dialogMessage);
        progressDialog.show();

        String url = AppData.buildItunesUrl(country);
        // The queue serves this one request, and is stopped once its answer or error is in.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(
                Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping the queue ends its dispatcher threads; the response is already
                        // delivered, so nothing is lost.
                        queue.stop();

                        AppData.logAlways("Top 100 Itunes Response: " + response);

                        try {
                            // A body that is not valid JSON, or that has no "feed" object, throws
                            // here; the catch below dismisses the dialog and no adapter is set.
                            JSONObject configObject = new JSONObject(
                                    response);
                            if (configObject != null) {
                                JSONObject feedObject = configObject
                                        .getJSONObject("feed");
                                if (feedObject != null) {
                                    // The feed is stored in AppData first because loadTopSongs
                                    // reads it from there, not from this callback.
                                    AppData.setConfig(feedObject);
                                    loadTopSongs();
                                }
                            }
                        } catch (Exception e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String message = AppData.getErrorMessage(error, getActivity());
                AppData.showAlertDialog(getActivity(), message, false);
            }
        }
        );
        // The timeout is in milliseconds, so 50 s. With one retry and backoff multiplier 1, the
        // retry waits up to 50000 + 50000 × 1 = 100000 ms, so about 150 s can pass before the
        // error listener runs.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        queue.add(strReq);

    }

    /**
     * List Adapter
     */

    public class Top100Adapter extends BaseAdapter {

        /**
         * Size and items come straight from topSongNames, so the adapter must be created only
         * after loadTopSongs has built the list.
         */
        @Override
        public int getCount() {
            return topSongNames.size();
        }

        @Override
        public Object getItem(int position) {
            return topSongNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(R.layout.custom_category_listview_row,
                    null);

            String songName = topSongNames.get(position);

            // Load category name into TextView
            TextView categoryNameTextView = (TextView) convertView
                    .findViewById(R.id.category_name_textview);
            categoryNameTextView.setText(songName);
            // Tablets get row text of size 22.
            if (AppData.isTablet(context)) {
                categoryNameTextView.setTextSize(22);
            }
            return convertView;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_genres, container,
                false);
        setupView(rootView);
        return rootView;
    }
}
