/*
 * Shows the list of Billboard charts and opens BillboardChartsFragment for the tapped one. The
 * chart list comes from AppData's cache, which is loaded here only when it is null. A tap stores
 * the chart's id and name as the "id" and "name" settings, which BillboardChartsFragment reads
 * back, so those keys must match in both places.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.CategoryAdapter;
import media.music.audio.mp3.player.model.BillboardChart;
import media.music.audio.mp3.player.control.AppData;

/**
 * Lists the available Billboard charts.
 */
public class BillboardListFragment extends Fragment {
	private Context context = null;
	private List<BillboardChart> charts = null;
	private String logTag = "FreeMusicPlayer";
	private boolean debugEnabled = AppData.loggingEnabled;
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_genres, container,
				false);
		setupList(view);
		return view;
	}

	private void setupList(final View view) {
		AppData.setFragmentOpened(true);
		// get context
		context = getActivity().getApplicationContext();
		// set title
		MainActivity.updateHeader(getString(R.string.billboard), false);
		// load billboard charts
		charts = AppData.getBillboardList();
		// validate data
		if (charts == null) {
			// load charts
			AppData.loadBillboards(context);
			// The list is read again after loading; if it is still null, that null is passed to
			// the adapter as is.
			charts = AppData.getBillboardList();
		}
		// get list view.
		listView = (ListView) view
				.findViewById(R.id.category_listview);
		// create adapter
		CategoryAdapter categoryAdapter = new CategoryAdapter(context,
				charts);
		// set adapter
		listView.setAdapter(categoryAdapter);

		// set item click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// internet code
				if (AppData.isNetworkAvailable(getActivity())) {
					// The network is checked before the chart is read, so an offline tap only
					// shows the alert.
					BillboardChart chart = charts.get(position);
					if (chart != null) {
						// set chart id
						AppData.putSetting("id",
								chart.getId());
						// set chart name
						AppData.putSetting("name",
								chart.getName());
						// show chart detail
						BillboardChartsFragment chartsFragment = new BillboardChartsFragment();
						((MainActivity) getActivity()).showFragment(
								chartsFragment, true, "BillboardDetailFragment");
					}
				} else {
					String msg = getResources().getString(
							R.string.internet_message);
					AppData.showAlertDialog(getActivity(), msg, false);
				}
			}
		});
	}
}
