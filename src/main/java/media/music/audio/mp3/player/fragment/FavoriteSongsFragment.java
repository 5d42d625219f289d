/*
 * Lists the stored favorite songs and starts or switches playback when one is tapped. The adapter
 * and activity are kept in static fields so that notifyListChanged can be called without an
 * instance and redraws the list on the UI thread. A tap publishes the whole list and the index to
 * PlaybackState and PlaybackIndex. It then starts AudioService if it is not running, restarts it
 * if it has no handler, or opens MusicPlayerActivity if the tapped song is the current one.
 * Otherwise it sends the handler an empty message.
 */
package media.music.audio.mp3.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.MusicPlayerActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.adapter.SongAdapter;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackIndex;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.services.AudioService;

public class FavoriteSongsFragment extends Fragment {

	private List<Song> songs = new ArrayList<Song>();
	private Context context = null;
	/**
	 * Static so that notifyListChanged works without an instance; it keeps the last adapter built
	 * and is replaced only when favorites exist.
	 */
	private static SongAdapter favoriteAdapter = null;
	private static FragmentActivity activity = null;

	/** update list */
	public static void notifyListChanged() {
		// validate activity
		if (activity != null && !activity.isFinishing()) {
			// notifyDataSetChanged must run on the UI thread, so the call is posted through the
			// activity; a missing or finishing activity is skipped.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (favoriteAdapter != null) {
						favoriteAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite, container,
				false);

		activity = getActivity();

		setupList(view);
		return view;
	}

	private void setupList(final View view) {
		AppData.setFragmentOpened(true);
		// get context.
		context = getActivity().getApplicationContext();
		// set title
		MainActivity.updateHeader(getString(R.string.favorite), false);
		// get all favorite songs.
		songs = AppData.getFavoriteSongs();
		// get list view object.
		ListView listView = (ListView) view
				.findViewById(R.id.favorite_song_listview);
		// With no favorites no adapter is set, so the list stays empty and favoriteAdapter keeps
		// any earlier value.
		if (songs != null && songs.size() > 0) {
			favoriteAdapter = new SongAdapter(songs,
					getActivity().getApplicationContext(), getActivity());
			listView.setAdapter(favoriteAdapter);
		}
		// set item click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				AppData.logDebug("Item Position : "
						+ position);
				// internet code
				if (AppData.isNetworkAvailable(getActivity())) {
					// set track position
					PlaybackIndex.position = position;
					// set track data
					PlaybackState.songs = songs;
					// All these shared fields are set before any service start or handler message
					// below.
					PlaybackState.currentIndex = position;
					PlaybackState.songSelected = true;
					// get audio service status
					boolean isServiceRunning = AppData.isServiceRunning(
							AudioService.class.getName(),
							getActivity().getApplicationContext());

					// When the service is not running, the pause flag is cleared and the service
					// is started.
					if (isServiceRunning == false) {
						PlaybackState.isPaused = false;
						// start service
						Intent si = new Intent(getActivity()
								.getApplicationContext(),
								AudioService.class);
						getActivity().getApplicationContext()
								.startService(si);
					} else {
						// validate handler
						if (PlaybackState.handler == null) {
							// A running service with no handler is stopped and then started again
							// with the same intent.
							PlaybackState.isPaused = false;
							// stop service
							Intent si = new Intent(getActivity()
									.getApplicationContext(),
									AudioService.class);
							getActivity().getApplicationContext()
									.stopService(si);
							// start service
							getActivity().getApplicationContext()
									.startService(si);
						} else {
							Song track = songs
									.get(position);

							if (AudioService.getMediaPlayer() != null) {
								// If a player exists and the tapped song is the current one (ids
								// compared ignoring case), playback is left alone and the player
								// screen opens.
								if (track.getId()
										.equalsIgnoreCase(
												AppData.currentTag)) {
									Intent intent = new Intent(
											getActivity(),
											MusicPlayerActivity.class);
									startActivity(intent);
								} else {
									PlaybackState.isPaused = false;
									Message msg = PlaybackState.handler
											.obtainMessage();
									// The handler receives a newly obtained empty message; the
									// stop-and-start path runs only if obtainMessage gives null.
									if (msg != null) {
										PlaybackState.handler
												.sendMessage(PlaybackState.handler
														.obtainMessage());
									} else {
										// stop service
										Intent si = new Intent(
												getActivity()
														.getApplicationContext(),
												AudioService.class);
										getActivity().getApplicationContext()
												.stopService(si);
										// start service
										getActivity().getApplicationContext()
												.startService(si);
									}
								}
							} else {
								// With no media player the same message-or-restart step runs,
								// without the same-song check.
								PlaybackState.isPaused = false;
								Message msg = PlaybackState.handler
										.obtainMessage();
								if (msg != null) {
									PlaybackState.handler
											.sendMessage(PlaybackState.handler
													.obtainMessage());
								} else {
									// stop service
									Intent si = new Intent(
											getActivity()
													.getApplicationContext(),
											AudioService.class);
									getActivity().getApplicationContext()
											.stopService(si);
									// start service
									getActivity().getApplicationContext()
											.startService(si);
								}
							}
						}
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
