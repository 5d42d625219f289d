/*
 * Fills a ListView with search-result songs and lets each row's add icon open a chain of dialogs
 * for saving that song. getView binds title, artist, duration and counts through a cached
 * ViewHolder. It paints the row yellow, with a running animation, when its song id matches
 * AppData.currentTag. Tapping the add icon of a streamable song opens an options dialog, which
 * leads either to adding a favorite or to the playlist chooser. The chooser lists a create row
 * plus each stored playlist, and the create row opens a naming dialog. The chooser is kept in
 * playlistDialog so that later row and save clicks can close it.
 */
package media.music.audio.mp3.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.Playlist;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.services.AudioService;

/**
 * An adapter which populates data for the ListView
 */

public class SongSearchAdapter extends BaseAdapter {
	/**
	 * Holds the row's subviews so findViewById runs only when a row is first inflated; getView
	 * stores it as the row view's tag and reads it back for recycled rows.
	 */
	public class ViewHolder {
		TextView title;
		TextView user;
		TextView duration;
		ImageView playIcon;
		ImageView playingIcon;
		ImageView likeIcon;
		TextView likeCount;
		TextView playCount;
		RelativeLayout detailLayout;
		ImageView addPlaylistIcon;
	}

	private LayoutInflater inflater;
	private List<Song> songs = null;
	private Context context = null;
	private FragmentActivity activity = null;
	/**
	 * Set by showPlaylistChooser and dismissed from the row clicks in addPlaylistRow and from the
	 * save click in showNewPlaylistDialog, so those clicks rely on the chooser having been shown
	 * first.
	 */
	private Dialog playlistDialog = null;

	/** constructor */
	public SongSearchAdapter(List<Song> songs, Context context, FragmentActivity activity) {
		this.songs = songs;
		// Rows are inflated from the passed context while every dialog is built on activity, so
		// both must be supplied.
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
	}

	// method add playlist name to playlist dialog
	private void addPlaylistRow(String name, long playlistId,
			final LinearLayout containerView, final Song song) {
		// inti dialog view
		final LinearLayout dialogView = (LinearLayout) View.inflate(activity,
				R.layout.custom_created_playlist_dialog_row, null);
		TextView playlistName = (TextView) dialogView
				.findViewById(R.id.playlist_name_textview);
		// set playlist name
		playlistName.setText(name);
		// The playlist id rides on the name view as a boxed Long; the click listener reads it back
		// from this tag with a Long cast, so the two must stay in step.
		playlistName.setTag(playlistId);
		// gonna show new playlist ? (-1 marks the create playlist row)
		ImageView newPlaylistIcon = (ImageView) dialogView
				.findViewById(R.id.icon_imageview);
		// Only the create row, with id -1, shows the extra icon; real playlists hide it.
		if (playlistId == -1L) {
			newPlaylistIcon.setVisibility(View.VISIBLE);
		} else {
			newPlaylistIcon.setVisibility(View.GONE);
		}
		// manage click event
		dialogView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// get playlist id from view
				long playlistID = (Long) ((TextView) dialogView
						.findViewById(R.id.playlist_name_textview)).getTag();
				// gonna create a new playlist?
				if (playlistID == -1L) {
					// The create row opens the naming dialog on top of the chooser, which stays
					// open so that a successful save can close both.
					showNewPlaylistDialog(song, containerView);
				} else {
					if (song != null) {

						// The id is passed as a decimal string, so playlist 12 becomes "12"; a
						// return of 0 is read as the song already being in that playlist, and any
						// other value as added.
						long id = PlaylistDatabase
								.addSongToPlaylist(song, "" + playlistID, activity);
						if (id == 0) {
							// In both branches the chooser is dismissed before the alert is shown.
							playlistDialog.dismiss();
							String msg = activity.getResources().getString(
									R.string.song_exists_message);
							AppData.showAlertDialog(activity, msg, false);
						} else {
							playlistDialog.dismiss();
							String msg = activity.getResources().getString(
									R.string.song_added_message);
							AppData.showAlertDialog(activity, msg, false);
						}
					}
				}
			}
		});
		// add playlist name to container view
		containerView.addView(dialogView);
	}

	// method to show track options.
	private void showAddOptionsDialog(final Song song) {
		// A Dialog needs an Activity context for its window, so activity is used here rather than
		// context.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_add_to_playlist_option_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// get views
		LinearLayout newPlaylistTextview = (LinearLayout) dialog
				.findViewById(R.id.add_to_playlist_linearlayout);
		LinearLayout addToFavoriteTextview = (LinearLayout) dialog
				.findViewById(R.id.add_to_favorite_linearlayout);
		View favoriteView = dialog.findViewById(R.id.add_favorite_view);
		// gonna show add to favorite option.
		newPlaylistTextview.setVisibility(View.VISIBLE);
		addToFavoriteTextview.setVisibility(View.VISIBLE);
		favoriteView.setVisibility(View.GONE);
		// get cancel button
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// add to favorite
		addToFavoriteTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A positive id means a new favorite was stored; zero or a negative value shows
				// the already-added message.
				long id = PlaylistDatabase.addFavoriteSong(song, context);
				if (id > 0) {
					String msg = activity.getResources().getString(
							R.string.favorite_song_added_message);
					AppData.showAlertDialog(activity, msg, false);
				} else {
					String msg = activity.getResources().getString(
							R.string.song_already_added_message);
					AppData.showAlertDialog(activity, msg, false);
				}
			}
		});
		// add to new playlist
		newPlaylistTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The options dialog closes before the chooser opens, so only one of them is on
				// screen at a time.
				dialog.dismiss();
				// show created playlist
				showPlaylistChooser(song);
			}
		});
		dialog.show();
	}

	//method to create new playlist.
	private void showNewPlaylistDialog(final Song song,
			final LinearLayout containerView) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// get UI views
		final EditText folder_name = (EditText) dialog
				.findViewById(R.id.folder_name_edittext);

		// get cancel button
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		// cancel then close dialog
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// save button click event
		final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, with no trimming or empty check here.
				String folder = folder_name.getText().toString();
				long result = PlaylistDatabase.createPlaylist(folder, activity);
				// A positive result is taken as the new playlist's id and used at once to add the
				// song; zero or below shows the playlist-exists message.
				if (result > 0) {
					if (song != null && activity != null) {
						long id = PlaylistDatabase
								.addSongToPlaylist(song, "" + result, activity);

						// Only a positive id closes this dialog and the chooser held in
						// playlistDialog; otherwise both stay open and no message is shown.
						if (id > 0) {
							dialog.dismiss();
							playlistDialog.dismiss();
							String msg = activity.getResources().getString(
									R.string.song_added_message);
							AppData.showAlertDialog(activity, msg, false);
						}
					}
				} else {
					dialog.dismiss();
					String msg = activity.getResources().getString(
							R.string.playlist_exists_message);
					AppData.showAlertDialog(activity, msg, false);
				}
			}
		});
		dialog.show();
	}

	/** inflate playlist options */
	private void showPlaylistChooser(final Song song) {

		// Each call builds a new chooser and replaces the field; the clicks read the field when
		// they fire, so they dismiss the newest chooser.
		playlistDialog = new Dialog(activity);
		playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playlistDialog
				.setContentView(R.layout.custom_add_to_playlist_dialog);
		playlistDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		playlistDialog.setCanceledOnTouchOutside(false);
		playlistDialog.show();

		// get close button
		Button closeButton = (Button) playlistDialog
				.findViewById(R.id.close_button);
		// handle close button click event
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playlistDialog.dismiss();
			}
		});
		// create new playlist
		String createNewPlaylist = activity.getResources().getString(
				R.string.create_playlist);
		// playlist container
		LinearLayout containerView = (LinearLayout) playlistDialog
				.findViewById(R.id.add_playlist_linearlayout);
		// code to create new playlist.
		addPlaylistRow(createNewPlaylist,
				-1L, containerView, song);
		// get all playlist
		List<Playlist> playlists = AppData.getPlaylists();
		// The create row is always added first, so the chooser offers at least one row even with
		// no stored playlists; stored playlists follow in list order, and null entries are
		// skipped.
		if (playlists != null && playlists.size() > 0) {
			// show all users created playlist
			for (int i = 0; i < playlists.size(); i++) {
				Playlist playlist = playlists.get(i);

				if (playlist != null)
					addPlaylistRow(playlist.getName(), playlist.getId(),
							containerView, song);
			}
		}

	}

	/**
	 * An out-of-range position falls back to the first song, so position 7 in a list of 5 returns
	 * song 0; an empty list still throws from get(0), and a negative position is passed straight
	 * to get.
	 */
	public Song getSong(int position) {
		if (position < songs.size()) {
			return songs.get(position);
		} else {
			return songs.get(0);
		}
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int pos) {
		return getSong(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A null convertView means a new row must be inflated and its holder filled; otherwise the
		// recycled row and its stored holder are reused.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.custom_music_search_listview_row,
					null);
			holder.duration = (TextView) view
					.findViewById(R.id.song_duration_textview);
			holder.addPlaylistIcon = (ImageView) view.findViewById(R.id.add_playlist_imageview);
			holder.playingIcon = (ImageView) view
					.findViewById(R.id.play_music_imageview);
			holder.detailLayout = (RelativeLayout) view
					.findViewById(R.id.song_detail_relativelayout);
			holder.title = (TextView) view.findViewById(R.id.song_title_textview);
			holder.user = (TextView) view.findViewById(R.id.song_user_textview);
			holder.likeIcon = (ImageView) view
					.findViewById(R.id.song_like_imageview);
			holder.likeCount = (TextView) view
					.findViewById(R.id.song_like_count_textview);
			holder.playIcon = (ImageView) view
					.findViewById(R.id.song_play_imageview);
			holder.playCount = (TextView) view
					.findViewById(R.id.song_play_count_textview);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		if (songs != null) {
			// get song
			Song song = songs.get(position);
			// validate song
			if (song != null) {
				// set track duration
				String durationText = AppData
						.formatMillis(song.getDuration());
				holder.duration.setText(durationText);
				// set track title
				String songTitle = song.getTitle();
				holder.title.setText(songTitle);
				// set user name
				String userName = song.getArtist();
				holder.user.setText(userName);
				// set like count
				int likeCount = song.getLikeCount();
				holder.likeCount.setText(String.valueOf(likeCount));
				// set play count
				int playCount = song.getPlayCount();
				holder.playCount.setText(String.valueOf(playCount));

				// The cast requires the playing icon's drawable to be an AnimationDrawable. The
				// current track is the row whose song id equals AppData.currentTag, compared
				// ignoring case.
				AnimationDrawable animation = (AnimationDrawable) holder.playingIcon
						.getDrawable();
				// validate song id for playing
				if (AppData.currentTag != null
						&& AppData.currentTag.equalsIgnoreCase(song.getId())) {
					// highlight detail color
					holder.title.setTextColor(Color.YELLOW);
					holder.user.setTextColor(Color.YELLOW);
					holder.likeIcon.setColorFilter(Color.YELLOW);
					holder.likeCount.setTextColor(Color.YELLOW);
					holder.playIcon.setColorFilter(Color.YELLOW);
					holder.playCount.setTextColor(Color.YELLOW);
					holder.addPlaylistIcon.setColorFilter(Color.YELLOW);
					// set playing image view.
					holder.playingIcon.setVisibility(View.VISIBLE);
					holder.playingIcon.setColorFilter(Color.YELLOW);
					// start playing animation
					if (AudioService.getMediaPlayer() != null) {
						// The animation runs only while the player is playing. A paused player
						// leaves the icon visible but still, and with no player at all the icon is
						// hidden.
						if (AudioService.getMediaPlayer().isPlaying()) {
							animation.start();
						} else {
							animation.stop();
						}
					} else {
						holder.playingIcon.setVisibility(View.GONE);
						animation.stop();
					}
				} else {
					// Every field is reset to white because a recycled row may still carry the
					// yellow highlight of a song it showed earlier.
					animation.stop();
					// reset detail color
					holder.title.setTextColor(Color.WHITE);
					holder.user.setTextColor(Color.WHITE);
					holder.likeIcon.setColorFilter(Color.WHITE);
					holder.likeCount.setTextColor(Color.WHITE);
					holder.playIcon.setColorFilter(Color.WHITE);
					holder.playCount.setTextColor(Color.WHITE);
					holder.addPlaylistIcon.setColorFilter(Color.WHITE);
					// set playing image view.
					holder.playingIcon.setVisibility(View.GONE);
				}
			}
		}

		// manage add playlist icon click event.
		holder.addPlaylistIcon.setOnClickListener(new OnClickListener() {

			// A new listener replaces the old one on each bind, so a recycled row's icon acts on
			// the position it now shows.
			@Override
			public void onClick(View v) {
				// The song is looked up again at click time from the captured position; if that
				// throws, for example because the list has shrunk, the refresh alert is shown
				// instead.
				try {
					// get song
					Song song = songs.get(position);
					// validate song
					if (song != null) {
						// gonna show add to player option code
						if (song.isStreamable()) {
							// Only streamable songs get the save options; any other song gets an
							// alert.
							showAddOptionsDialog(song);
						} else {
							String msg = activity
									.getResources()
									.getString(
											R.string.song_add_playlist_streamable_alert);
							AppData.showAlertDialog(activity, msg, false);
						}
					}
				} catch (Exception e) {
					String msg = activity.getResources().getString(
							R.string.refresh_page_alert);
					AppData.showAlertDialog(activity, msg, false);
				}
			}
		});

		return view;
	}

}
