/*
 * Downloads the RSS feed of one Billboard chart and lists the titles of its items. The chart id
 * and name are read from AppData.getSettings() under the keys "id" and "name"; the id is appended
 * to the feed URL and the name goes into the header. ChartFetchTask resets the shared chartTitles
 * list and shows a loading dialog, fills the list in the background, then binds a
 * ChartTitleAdapter to it and reports any failure. Tapping a title strips its rank prefix, stores
 * the rest as the search_song setting together with from_search, and opens MusicSearchFragment.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import media.music.audio.mp3.player.LoadingDialog;
import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.FeedParser;
import media.music.audio.mp3.player.control.AppData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the titles of one Billboard chart feed.
 */
public class BillboardChartsFragment extends Fragment {
	private ListView categoryList = null;
	/**
	 * Created fresh in onPreExecute, filled by the background step and then handed to the adapter;
	 * the item click reads it by position, and clicks do nothing while it is null.
	 */
	private List<String> chartTitles = null;
	private LoadingDialog loadingDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_genres, container,
				false);
		loadCharts(view);
		return view;
	}

	private void loadCharts(final View view) {
		AppData.setFragmentOpened(true);

		// get chart name and id.
		Map<String, String> item = AppData.getSettings();
		String id = "";
		String name = "";
		if (item != null) {
			id = item.get("id");
			name = item.get("name");
		}
		// get list view
		categoryList = (ListView) view
				.findViewById(R.id.category_listview);
		// set title
		MainActivity.updateHeader(name + " "
				+ getString(R.string.billboard), false);
		String urlString = "http://www.billboard.com/rss/charts/" + id;
		// internet code
		if (AppData.isNetworkAvailable(getActivity())) {
			// load charts
			new ChartFetchTask().execute(new String[] { urlString });
		} else {
			// Without a network no task runs, so nothing here creates chartTitles.
			String msg = getResources().getString(R.string.internet_message);
			AppData.showAlertDialog(getActivity(), msg, false);
		}
		// item click event
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View container,
					int position, long id) {
				// gonna launch song search ?
				if (chartTitles != null) {
					// internet code
					if (AppData.isNetworkAvailable(getActivity())) {
						// get song title
						String songTitle = chartTitles.get(position);
						if (songTitle != null) {
							// strip the rank prefix
							if (songTitle.contains(". ")) {
								// After the background step, titles look like "1. Song". For "1.
								// Song - Artist", ". " is at index 1, the substring from 2 is "
								// Song - Artist", and trim leaves "Song - Artist". Only the first
								// ". " is cut.
								int startIndex = songTitle.indexOf(". ");
								songTitle = songTitle.substring(startIndex + 1,
										songTitle.length());
								songTitle = songTitle.trim();
							}
							// The title and the from_search marker are both stored before the
							// search fragment is shown.
							AppData.putSetting("search_song", songTitle);
							AppData.putSetting("from_search",
									"BillBoardSearch");
							MusicSearchFragment searchPage = new MusicSearchFragment();
							((MainActivity) getActivity()).showFragment(searchPage, true, "SearchFragment");
						}
					} else {
						String msg = getResources().getString(
								R.string.internet_message);
						AppData.showAlertDialog(getActivity(), msg, false);
					}
				}
			}
		});
	}

	/**
	 * The task is a raw AsyncTask. execute passes the String[] itself as the varargs array, which
	 * is why doInBackground can cast params to String[].
	 */
	private class ChartFetchTask extends AsyncTask {

		// load charts
		protected String fetchChartTitles(String... params) {

			try {
				URL billboardURL = new URL(params[0]);
				if (billboardURL != null) {
					FeedParser parser = new FeedParser();
					String rssString = parser.fetch(billboardURL
							.toString());

					if (rssString != null) {
						Document rssFeed = parser.parse(rssString);

						if (rssFeed != null) {
							NodeList entryNodes = rssFeed
									.getElementsByTagName("item");

							if (entryNodes != null) {
								for (int i = 0; i < entryNodes.getLength(); i++) {
									Element entryElement = (Element) entryNodes
											.item(i);

									if (entryElement != null) {
										String chartTitle = parser.getElementValue(
												entryElement, "title");

										if (chartTitle != null) {
											// Every colon becomes a period, so "1: Song" becomes
											// "1. Song", the form the click handler's prefix
											// stripping looks for.
											if (chartTitle.contains(":")) {
												chartTitle = chartTitle
														.replace(":", ".");
												chartTitles.add(chartTitle);
											} else {
												chartTitles.add(chartTitle);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// print error
				e.printStackTrace();
				// A null return marks failure; titles added before the exception stay in the list
				// and are still shown.
				return null;
			}
			// The titles go into the shared chartTitles field; a null result tells of a failure.
			return "";
		}

		// apply chart text
		protected void applyChartTitles(String result) {
			// create adapter
			ChartTitleAdapter titleAdapter = new ChartTitleAdapter(chartTitles);
			// set adapter
			categoryList.setAdapter(titleAdapter);
			// Dismissal errors are swallowed and the field is cleared in every case, so a dialog
			// whose window is already gone does not crash this step.
			try {
				// dismiss dialog
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			} catch (IllegalArgumentException argument) {
				// do nothing
			} catch (Exception e) {
				// do nothing
			} finally {
				loadingDialog = null;
			}
			// A failed download or parse is reported, as the no-network path is.
			if (result == null && isAdded()) {
				AppData.showAlertDialog(getActivity(), getString(R.string.something_wrong), false);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			String result = fetchChartTitles((String[]) params);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			applyChartTitles((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so each fetch starts from an empty list
			// that the background step then fills.
			chartTitles = new ArrayList<String>();
			loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loadig_billboard));
			loadingDialog.show();
		}
	}

	// used to list the chart titles.
	public class ChartTitleAdapter extends BaseAdapter {

		private List<String> titles = null;

		/** constructor */
		public ChartTitleAdapter(List<String> titles) {
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the passed view is not reused.
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.custom_category_listview_row,
					null);
			// set title text.
			String title = titles.get(position);
			// get text view to display category.
			TextView category = (TextView) rowView
					.findViewById(R.id.category_name_textview);
			// validate title
			if (title != null) {
				// set category
				category.setText(title);
				// set category text size.
				if (AppData.isTablet(getActivity())) {
					// On tablets the text is set to 22 scaled pixels; elsewhere the layout's size
					// stays.
					category.setTextSize(22);
				}
			}
			return rowView;
		}
	}
}
