/*
 * Backs a ListView of a playlist's songs with the same row binding, highlight and removal flow as
 * MusicSongAdapter. The add-to-playlist icon opens a menu with favorite and remove options. A
 * removal runs confirm, database delete and notice, then updates AppData's cached list and also
 * PlaybackState when that list is the playing queue. The songs list is held by reference and read
 * live, and getCount and getSong use it without a null check.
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
 * Adapter for a playlist's songs; same row layout and remove flow as MusicSongAdapter, but
 * without the edit-tag option.
 */
public class SongListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by reference. A removal edits AppData's cached list, so a row disappears only when
	 * that cached list is this object.
	 */
	private List<Song> songs = null;
    /**
     * Owns every dialog opened here and supplies the resources for their messages.
     */
    private FragmentActivity activity;

	public SongListAdapter(List<Song> songs, Context context, FragmentActivity activity) {
		this.songs = songs;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Caches a row's child views in the row's tag for reuse when the row is recycled.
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
		// Per-song option menu. Each option dismisses it before acting, and touching outside does
		// not close it.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_add_to_playlist_option_dialog);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		LinearLayout removeSongLayout = (LinearLayout) dialog.findViewById(R.id.remove_from_playlist_linearlayout);
		LinearLayout addToFavoriteLayout = (LinearLayout) dialog.findViewById(R.id.add_to_favorite_linearlayout);
		View view = dialog.findViewById(R.id.add_favorite_view);

		removeSongLayout.setVisibility(View.VISIBLE);
		addToFavoriteLayout.setVisibility(View.VISIBLE);
		// add_favorite_view is hidden. The edit-tag row is left as the layout defines it and gets
		// no listener here.
		view.setVisibility(View.GONE);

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
				// A result above 0 means added. Anything else is reported as the song already
				// being a favorite.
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

		dialog.show();

	}

	private void showRemoveConfirmDialog(final Song song) {
		// Nothing is deleted until Yes is pressed, and No only closes the dialog.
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
				// Deletes from the playlist identified by PlaybackState.playlistId as a string.
				// Only a result above 0 leads to removeSong.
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
	 */
	private void removeSong(final Song song) {
		// Success notice. Closing it, by OK or by the back key, triggers the in-memory removal.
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

				// The cache is keyed by playlist id as a string. A null cache leaves memory
				// unchanged even though the database row is gone.
				Map<String, List<Song>> songsByPlaylist = AppData.getSongsByPlaylist();
				if (songsByPlaylist != null) {
					List<Song> playlistSongs = songsByPlaylist.get(PlaybackState.playlistId+"");
					// Reference check: only when the playing queue is this exact list must
					// PlaybackState follow the removal.
					if (PlaybackState.songs == playlistSongs) {
						String tag = song.getId();
						// The index is reported while the song is still in the list, so indexOf
						// finds it.
						PlaybackState.songRemovedAt(playlistSongs.indexOf(song));
						playlistSongs.remove(song);
						PlaybackState.songs = playlistSongs;
						// Playback is touched only if the service is running and the removed song
						// is the current one, with ids compared ignoring case.
						if (AppData.isServiceRunning(AudioService.class.getName(), activity) && tag.equalsIgnoreCase(AppData.currentTag)) {
							if (playlistSongs.size() == 0) {
								//close service
								Intent intent = new Intent(activity.getApplicationContext(), AudioService.class);
								// An empty queue stops the service and refreshes the now-playing
								// animation.
								activity.getApplicationContext().stopService(intent);
								MainActivity.updateNowPlayingAnimation();
							} else {
								// The index resets to 0 when fewer than 2 songs remain or it is
								// past the end. For example, with one song left it becomes 0
								// whatever it was.
								if (PlaybackState.songs.size() < 2 || PlaybackState.currentIndex >= PlaybackState.songs.size()) {
									PlaybackState.currentIndex = 0;
								}
								// Posts an empty Message to PlaybackState.handler after the index
								// is settled.
								if (PlaybackState.handler.obtainMessage() != null) {
									PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
								}
							}
						}
						notifyDataSetChanged();
					} else {
						// Not the playing queue, so only the list changes.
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
	 * A position past the end returns the first song. An empty list makes get(0) throw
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
		// Unlike MusicSongAdapter, there is no null guard: songs must be non-null before the list
		// asks for a count.
		return this.songs.size();

	}

	@Override
	public Object getItem(int position) {
		return getSong(position);

	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0L;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a parentless row only when there is none to recycle.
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

				// The playing icon's drawable must be an AnimationDrawable. Both branches set
				// every colour and the icon state, so a recycled row never carries over the
				// previous highlight.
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
						// Animates only while the player is playing. A paused player shows a still
						// icon, and with no player the icon is hidden.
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

		// Rebound on every call and looks up the song at click time, so it reflects the list as it
		// is when tapped.
		holder.addPlaylistIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Song song = songs.get(position);
					if (song != null) {
						if (song.isStreamable()) {
							showAddToPlaylistDialog(song);
						} else {
							String strStreamableAlert = activity.getResources().getString(R.string.song_add_playlist_streamable_alert);
							AppData.showAlertDialog(activity, strStreamableAlert, false);
						}
					}
				} catch (Exception e) {
					// Any exception, such as a stale position after the list shrank, leads to a
					// refresh-the-page alert.
					String strMessage = activity.getResources().getString(R.string.refresh_page_alert);
					AppData.showAlertDialog(activity, strMessage, false);
				}
			}
		});
		return convertView;

	}
}
