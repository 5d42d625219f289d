/*
 * Backs a ListView of songs. getView fills a recycled row from each Song and, when the song's id
 * matches AppData.currentTag, colours the row yellow and shows a playing animation. The row's
 * add-to-playlist icon opens an option menu with three chains of dialogs, each step closing the
 * dialog before it: add to favorites; remove (confirm, database delete, notice, then the in-memory
 * update); and edit tags (database update, then the Song object). The songs list and the static
 * state in AppData and PlaybackState are shared with the rest of the player, so a removal here
 * also changes the playing queue when it is the same list.
 */
package media.music.audio.mp3.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.services.AudioService;

/**
 * List adapter for the My Music songs: binds each row, highlights the row whose id matches
 * AppData.currentTag, and offers favorite, remove-from-playlist and tag-edit actions through
 * dialogs.
 */
public class MusicSongAdapter extends BaseAdapter {

	/**
	 * Used for the favorite and tag-update database calls and for the confirm dialog's message
	 * string.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in and read live by getView and the click listeners. removeSong
	 * edits the list cached in AppData, so a row disappears only when that cached list is this
	 * same object.
	 */
	private List<Song> songs = null;
	/**
	 * Owns every dialog the adapter opens, supplies the resources for their messages, and is
	 * passed to the playlist delete.
	 */
	private FragmentActivity activity;

	public MusicSongAdapter(List<Song> songs, Context context, FragmentActivity activity) {
		this.songs = songs;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		TextView title;
		TextView duration;
		TextView user;
		TextView likeCount;
		TextView playCount;
		ImageView likeIcon;
		ImageView playIcon;
		ImageView addPlaylistIcon;
		ImageView playingIcon;
		RelativeLayout detailLayout;
	}

	/**
	 * Show dialog add to playlist
	 * @param song
	 */
	private void showAddToPlaylistDialog(final Song song) {
		// Builds the per-song option menu. Every option dismisses this menu before it acts, so
		// only one dialog is open at a time, and touching outside does not close it.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_add_to_playlist_option_dialog);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		LinearLayout removeSongLayout = (LinearLayout) dialog.findViewById(R.id.remove_from_playlist_linearlayout);
		LinearLayout addToFavoriteLayout = (LinearLayout) dialog.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout editTagLayout = (LinearLayout) dialog.findViewById(R.id.edit_tag_linearlayout);
		View editTagView = dialog.findViewById(R.id.edit_tag_view);

		removeSongLayout.setVisibility(View.VISIBLE);
		addToFavoriteLayout.setVisibility(View.VISIBLE);
		editTagLayout.setVisibility(View.VISIBLE);
		// edit_tag_view is hidden while all three option rows are shown.
		editTagView.setVisibility(View.GONE);

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		addToFavoriteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A result above 0 counts as added. Zero or less is always reported as the song
				// already being a favorite; no other failure message is shown.
				if (PlaylistDatabase.addFavoriteSong(song, context) > 0) {
					String favoriteSuccesfullyMessage = activity.getResources().getString(R.string.favorite_song_added_message);
					AppData.showAlertDialog(activity, favoriteSuccesfullyMessage, false);
				} else {
					String songExistedMessage = activity.getResources().getString(R.string.song_already_added_message);
					AppData.showAlertDialog(activity, songExistedMessage, false);
				}

			}
		});
		removeSongLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showRemoveConfirmDialog(song);
			}
		});

		editTagLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showEditTagDialog(song);
			}
		});

		dialog.show();

	}

	private void showRemoveConfirmDialog(final Song song) {
		// First step of a removal: nothing changes until Yes is pressed, and No only closes the
		// dialog.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_option_alert_dialog);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView messageTextview = (TextView) dialog.findViewById(R.id.alert_message_textview);
		messageTextview.setText(context.getString(R.string.remove_song_alert_message));

		Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
		Button noButton = (Button) dialog.findViewById(R.id.no_button);

		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletes the song from the playlist whose id is PlaybackState.playlistId, turned
				// into a string. Only a result above 0 goes on to removeSong; anything else shows
				// a generic error and leaves memory untouched.
				long i = PlaylistDatabase.removeSongFromPlaylist(song.getId(), PlaybackState.playlistId+"", activity);
				if (i > 0) {
					removeSong(song);
			   } else {
					String somethingWrongMessage = activity.getResources().getString(R.string.something_wrong);
					AppData.showAlertDialog(activity, somethingWrongMessage, false);
			 }
		 }
	 });
		dialog.show();
	}

	/**
	 * Remove selected song
	 * @param song
	 */
	private void removeSong(final Song song) {
		// Shows the success notice. The in-memory removal runs only when the notice is closed, by
		// OK or by the back key.
		final Dialog alertDialog = new Dialog(activity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.custom_alert_dialog);
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView messageTextView = (TextView) alertDialog.findViewById(R.id.alert_message_textview);
		Button okButton = (Button) alertDialog.findViewById(R.id.ok_button);

		messageTextView.setText(activity.getResources().getString(R.string.remove_song_successfully));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// The cached lists are keyed by playlist id as a string. If the cache is null,
				// nothing in memory changes, although the database row is already gone.
				Map<String, List<Song>> songsByPlaylist = AppData.getSongsByPlaylist();
				if (songsByPlaylist != null) {
					List<Song> playlistSongs = songsByPlaylist.get(PlaybackState.playlistId+"");
					// Reference comparison: true only when the playing queue is this very cached
					// list, so the playback position must follow the removal.
					if (PlaybackState.songs == playlistSongs) {
						String tag = song.getId();
						// Reports the index before the song is removed, while indexOf can still
						// find it.
						PlaybackState.songRemovedAt(playlistSongs.indexOf(song));
						playlistSongs.remove(song);
						PlaybackState.songs = playlistSongs;
						// Playback changes only when the service is running and the removed song
						// is the current one, with ids compared ignoring case.
						if (AppData.isServiceRunning(AudioService.class.getName(), activity) && tag.equalsIgnoreCase(AppData.currentTag)) {
							if (playlistSongs.size() == 0) {
								//close service
								Intent intent = new Intent(activity.getApplicationContext(), AudioService.class);
								// With an empty queue, the service is stopped and the now-playing
								// animation is refreshed to match.
								activity.getApplicationContext().stopService(intent);
								MainActivity.updateNowPlayingAnimation();
							} else {
								// Falls back to the first song when fewer than 2 songs remain or
								// the index points past the end. For example, with 3 songs left
								// and currentIndex 3, the index becomes 0.
								if (PlaybackState.songs.size() < 2 || PlaybackState.currentIndex >= PlaybackState.songs.size()) {
									PlaybackState.currentIndex = 0;
								}
								// Posts an empty Message to PlaybackState.handler only after
								// currentIndex has been settled.
								if (PlaybackState.handler.obtainMessage() != null) {
									PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
								}
							}
						}
						notifyDataSetChanged();
					} else {
						// The list is not the playing queue, so only the list changes and
						// PlaybackState is left alone.
						playlistSongs.remove(song);
						notifyDataSetChanged();
					}
				}
			}
		});
		// The back key closes the notice as OK does, so the song leaves the list either way.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				okButton.performClick();
			}
		});
		alertDialog.show();
	}
	/**
	 * Show edit tag dialog
	 * @param song
	 */
	private void showEditTagDialog(final Song song) {
		// The dialog is shown before its fields are looked up. A tag stored as the literal text
		// "null" is left blank in its field rather than shown.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_edittag_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		final EditText titleEdittext = (EditText) dialog.findViewById(R.id.song_title_edittext);
		final EditText artistEdittext = (EditText) dialog.findViewById(R.id.song_artist_edittext);
		final EditText albumEdittext = (EditText) dialog.findViewById(R.id.song_album_edittext);
		final EditText genreEdittext = (EditText) dialog.findViewById(R.id.song_genre_edittext);
		final EditText trackTypeEdittext = (EditText) dialog.findViewById(R.id.song_tracktype_edittext);
		final EditText yearEdittext = (EditText) dialog.findViewById(R.id.song_year_edittext);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button) dialog.findViewById(R.id.save_button);

		// With a null song, the dialog still opens but Save has no listener, so only Cancel does
		// anything.
		if (song != null) {
			String title = song.getTitle();
			if (title != null && !title.equals("null")) {
				titleEdittext.setText(title);
			}
			String artist = song.getArtist();
			if (artist != null && !artist.equals("null")) {
				artistEdittext.setText(artist);
			}
			String album = song.getAlbum();
			if (album != null && !album.equals("null")) {
				albumEdittext.setText(album);
			}
			String genre = song.getGenre();
			if (genre != null && !genre.equals("null")) {
				genreEdittext.setText(genre);
			}
			String trackType = song.getTrackType();
			if (trackType != null && !trackType.equals("null")) {
				trackTypeEdittext.setText(trackType);
			}
			String year = song.getYear();
			if (year != null && !year.equals("null")) {
				yearEdittext.setText(year);
			}

			final String songid = song.getId();

			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Values are trimmed, and an empty field is saved as an empty string rather
					// than skipped.
					String txtTitle = titleEdittext.getText().toString().trim();
					String txtArtist = artistEdittext.getText().toString().trim();
					String txtAlbum = albumEdittext.getText().toString().trim();
					String txtGenre = genreEdittext.getText().toString().trim();
					String txtTrackType = trackTypeEdittext.getText().toString().trim();
					String txtYear = yearEdittext.getText().toString().trim();

					// Only a result above 0 copies the new values into the Song and redraws the
					// list. Otherwise the dialog simply closes with no message.
					int i = PlaylistDatabase.updateSongTags(songid, txtTitle, txtArtist, txtAlbum, txtGenre, txtTrackType, txtYear, context);
					if (i > 0) {
						song.setTitle(txtTitle);
						song.setArtist(txtArtist);
						song.setAlbum(txtAlbum);
						song.setGenre(txtGenre);
						song.setTrackType(txtTrackType);
						song.setYear(txtYear);
						notifyDataSetChanged();
						String updateSongSuccessfully = activity.getResources().getString(R.string.update_song_detail_alert);
						AppData.showAlertDialog(activity, updateSongSuccessfully, false);
					}
				}
			});
		}
	}

	/**
	 * A position past the end falls back to the first song. With an empty list, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public Song getSong(int position) {
		if (position < this.songs.size()) {
			return this.songs.get(position);
		}
		return this.songs.get(0);
	}

	@Override
	public int getCount() {
		if (songs != null) {
			return songs.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when there is none to recycle, and it is inflated without a
		// parent.
		if (convertView == null) {
			holder =  new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_music_search_listview_row, null);
			holder.duration = (TextView) convertView.findViewById(R.id.song_duration_textview);
			holder.addPlaylistIcon = (ImageView) convertView.findViewById(R.id.add_playlist_imageview);
			holder.playingIcon = (ImageView) convertView.findViewById(R.id.play_music_imageview);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.song_detail_relativelayout);
			holder.title = (TextView) convertView.findViewById(R.id.song_title_textview);
			holder.user = (TextView) convertView.findViewById(R.id.song_user_textview);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.song_like_imageview);
			holder.likeCount = (TextView) convertView.findViewById(R.id.song_like_count_textview);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.song_play_imageview);
			holder.playCount = (TextView) convertView.findViewById(R.id.song_play_count_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (songs != null) {
			Song song = songs.get(position);
			if (song != null) {
				String millisFormat = AppData.formatMillis(song.getDuration());
				holder.duration.setText(millisFormat);
				String title = song.getTitle();
				holder.title.setText(title);
				String user = song.getArtist();
				holder.user.setText(user);
				int likeCount = song.getLikeCount();
				holder.likeCount.setText(likeCount + "");
				int playCount = song.getPlayCount();
				holder.playCount.setText(playCount + "");

				// The playing icon's drawable must be an AnimationDrawable. Each bind sets either
				// the full yellow state or the full white state, so a recycled row never keeps the
				// previous song's highlight or animation.
				AnimationDrawable frameAnimation = (AnimationDrawable) holder.playingIcon.getDrawable();
				if (AppData.currentTag != null && AppData.currentTag.equalsIgnoreCase(song.getId())) {
					holder.title.setTextColor(Color.YELLOW);
					holder.user.setTextColor(Color.YELLOW);
					holder.likeIcon.setColorFilter(Color.YELLOW);
					holder.likeCount.setTextColor(Color.YELLOW);
					holder.playIcon.setColorFilter(Color.YELLOW);
					holder.playCount.setTextColor(Color.YELLOW);
					holder.addPlaylistIcon.setColorFilter(Color.YELLOW);
					holder.playingIcon.setVisibility(View.VISIBLE);
					holder.playingIcon.setColorFilter(Color.YELLOW);

					/*
					 * If the service is null, go out of animation
					 */

					if (AudioService.getMediaPlayer() != null) {
						// Animates only while the player is actually playing. A paused player
						// keeps the icon visible but still.
						if (AudioService.getMediaPlayer().isPlaying()) {
							frameAnimation.start();
						} else {
							frameAnimation.stop();
						}
					} else {
					    holder.playingIcon.setVisibility(View.GONE);
						frameAnimation.stop();
					}

				} else {
					frameAnimation.stop();
					holder.title.setTextColor(Color.WHITE);
					holder.user.setTextColor(Color.WHITE);
					holder.likeIcon.setColorFilter(Color.WHITE);
					holder.likeCount.setTextColor(Color.WHITE);
					holder.playIcon.setColorFilter(Color.WHITE);
					holder.playCount.setTextColor(Color.WHITE);
					holder.addPlaylistIcon.setColorFilter(Color.WHITE);
					holder.playingIcon.setVisibility(View.GONE);
				}
			}
		}

		// The listener is replaced on every bind and looks up the song at click time, so it uses
		// the row's current position.
		holder.addPlaylistIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Song song = songs.get(position);
					if (song != null) {
						// Only streamable songs open the option menu; any other song gets an alert
						// instead.
						if (song.isStreamable()) {
							showAddToPlaylistDialog(song);
						} else {
							String strStreamableAlert = activity.getResources().getString(R.string.song_add_playlist_streamable_alert);
							AppData.showAlertDialog(activity, strStreamableAlert, false);
						}
					}
				} catch (Exception e) {
					// Any exception, such as the position no longer existing after the list
					// changed, is answered with a refresh-the-page alert.
					String loadSongsFailMessage = activity.getResources().getString(R.string.refresh_page_alert);
					AppData.showAlertDialog(activity, loadSongsFailMessage, false);
				}
			}
		});
		return convertView;
	}
}
