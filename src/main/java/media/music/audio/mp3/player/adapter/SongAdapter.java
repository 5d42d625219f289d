/*
 * Binds Song rows in a list and runs the per-song menu opened from each row's add-to-playlist
 * icon. getView fills recycled rows through a ViewHolder, highlights the song whose id matches
 * AppData.currentTag and animates its icon while the AudioService player plays. The menu leads
 * either to adding the song to an existing or new playlist through PlaylistDatabase, or to
 * removing it from favorites through a confirm dialog and a notice whose OK drops it from
 * AppData's favorites list and adjusts PlaybackState when that list is being played.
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

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.model.Playlist;
import media.music.audio.mp3.player.model.Song;
import media.music.audio.mp3.player.services.AudioService;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;

public class SongAdapter extends BaseAdapter {
	
	/**
	 * The list behind the rows; getCount, getView and the click handlers all read it at call time,
	 * so a click uses whatever song now sits at that position.
	 */
	private List<Song> songs = null;
	/**
	 * Set by showAddToPlaylistDialog and dismissed later from playlist-row clicks and from the
	 * create dialog's save, which therefore rely on it having been shown first.
	 */
	private Dialog playlistDialog = null;
	/**
	 * Hosts every dialog and supplies string resources and the context for PlaylistDatabase calls.
	 */
	private FragmentActivity fragment;
	private Context context;    
	private LayoutInflater inflater;

    public SongAdapter(List<Song> songs, Context context, FragmentActivity fragment) {
        this.songs = songs;    
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
    }
    
    /**
     * An index at or past the end falls back to the first song, e.g. index 7 in a 5-song list
     * returns song 0; on an empty list get(0) throws IndexOutOfBoundsException, and negative
     * indexes go straight to List.get.
     */
    public Song getSong(int i) {
    	if(i < songs.size()) {
    		return songs.get(i);
    	}
    	return songs.get(0);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify songs.
        return 0;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    public class ViewHolder {
    	TextView titleView;
    	TextView durationView;
    	TextView userView;
    	TextView likeCountView;
    	TextView playCountView;
    	ImageView likeImageView;
    	ImageView playMusicImageView;
    	ImageView playImageView;
    	ImageView addPlaylistImageView;
    	RelativeLayout detailLayout;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.custom_music_search_listview_row, null);
            holder.durationView = (TextView) convertView.findViewById(R.id.song_duration_textview);
            holder.addPlaylistImageView = (ImageView) convertView.findViewById(R.id.add_playlist_imageview);
            holder.playMusicImageView = (ImageView) convertView.findViewById(R.id.play_music_imageview);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.song_detail_relativelayout);
            holder.titleView = (TextView) convertView.findViewById(R.id.song_title_textview);
            holder.userView = (TextView) convertView.findViewById(R.id.song_user_textview);
            holder.likeImageView = (ImageView) convertView.findViewById(R.id.song_like_imageview);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.song_like_count_textview);
            holder.playImageView = (ImageView) convertView.findViewById(R.id.song_play_imageview);
            holder.playCountView = (TextView) convertView.findViewById(R.id.song_play_count_textview);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // A null song skips all binding, so the row keeps whatever the recycled view last showed.
        if(songs != null) {
        	final Song song = songs.get(position);
        	if(song != null) {
        		String songDurationInString = AppData.formatMillis(song.getDuration()); 
            	holder.durationView.setText(songDurationInString);
            	
            	String songTitle = song.getTitle();
            	holder.titleView.setText(songTitle);
            	
            	String songUser = song.getArtist();
            	holder.userView.setText(songUser);
            	
            	int likeCount = song.getLikeCount();
            	holder.likeCountView.setText(String.valueOf(likeCount));
            	
            	int playCount = song.getPlayCount();
            	holder.playCountView.setText(String.valueOf(playCount));
            	
            	// The cast needs the layout to give play_music_imageview an AnimationDrawable; any
            	// other drawable throws ClassCastException here.
            	final AnimationDrawable frameAnimation = (AnimationDrawable) holder.playMusicImageView.getDrawable();
            	// highlight the row of the song that is currently selected
            	if(AppData.currentTag != null && AppData.currentTag.equalsIgnoreCase(song.getId())) {
	            	holder.titleView.setTextColor(Color.YELLOW);
            		holder.userView.setTextColor(Color.YELLOW);
            		holder.likeImageView.setColorFilter(Color.YELLOW);
	            	holder.likeCountView.setTextColor(Color.YELLOW);
	            	holder.playImageView.setColorFilter(Color.YELLOW);
	            	holder.playCountView.setTextColor(Color.YELLOW);
	            	holder.addPlaylistImageView.setColorFilter(Color.YELLOW);
	            	
	            	holder.playMusicImageView.setVisibility(View.VISIBLE);
	            	holder.playMusicImageView.setColorFilter(Color.YELLOW);
	            	// With a paused player the icon stays visible but frozen; with no player at
	            	// all it is hidden.
	            	if(AudioService.getMediaPlayer() != null) {
		            	if(AudioService.getMediaPlayer().isPlaying()) {
		                	frameAnimation.start();
		                	} else {
		                	frameAnimation.stop();
		            	}
	            	} else {
	            		holder.playMusicImageView.setVisibility(View.GONE);
	            		frameAnimation.stop();
	            	}
            	} else {
            		// A recycled row may arrive still highlighted, so this branch resets every
            		// colour, stops the animation and hides the icon; without it a non-current
            		// song could show yellow.
            		frameAnimation.stop();
            		holder.titleView.setTextColor(Color.WHITE);
            		holder.userView.setTextColor(Color.WHITE);
            		holder.likeImageView.setColorFilter(Color.WHITE);
            		holder.likeCountView.setTextColor(Color.WHITE);
            		holder.playImageView.setColorFilter(Color.WHITE);
            		holder.playCountView.setTextColor(Color.WHITE);
            		holder.addPlaylistImageView.setColorFilter(Color.WHITE);
            		holder.playMusicImageView.setVisibility(View.GONE);
            	}
        	}
        }
        // The listener is replaced on each bind so it captures this call's position, not the one
        // the recycled row last showed.
        holder.addPlaylistImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any exception, such as songs.get failing because the list shrank after the row
				// was bound, is shown as a refresh-page alert instead of propagating.
				try {
					Song song = songs.get(position);
			        if(song != null) {
			        	// Only streamable songs open the options menu; others get an alert.
			        	if(song.isStreamable()) {
			        		showOptionsDialog(song);
			        	} else {
			        		AppData.showAlertDialog(fragment, fragment.getResources().getString(R.string.song_add_playlist_streamable_alert), false);
			    		}
			        }
				} catch (Exception ex) {
					String message  = fragment.getResources().getString(R.string.refresh_page_alert);
	        		AppData.showAlertDialog(fragment, message, false);
				}
			}
		});
        return convertView;
    }
    
    /**
     * Builds a two-choice menu, add to playlist or remove from favorites, with both choices shown
     * and the divider view hidden. Each choice dismisses the menu before opening the next dialog.
     */
    private void showOptionsDialog(final Song song) {
		final Dialog optionsDialog = new Dialog(fragment);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside taps are ignored, so it closes through Cancel, a choice or the back key.
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.setContentView(R.layout.custom_add_to_playlist_option_dialog);
		optionsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		LinearLayout addToPlaylistLayout = (LinearLayout) optionsDialog.findViewById(R.id.add_to_playlist_linearlayout);
		LinearLayout removeFavoriteLayout = (LinearLayout) optionsDialog.findViewById(R.id.remove_from_favorite_linearlayout);
		View removeFavoriteView = optionsDialog.findViewById(R.id.remove_favorite_view);
		removeFavoriteLayout.setVisibility(View.VISIBLE);
		addToPlaylistLayout.setVisibility(View.VISIBLE);
		removeFavoriteView.setVisibility(View.GONE);
		Button cancelButton = (Button) optionsDialog.findViewById(R.id.cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
			}
		});
		removeFavoriteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
				if(song != null) {
					confirmRemove(song);
				}
			}
		});
		addToPlaylistLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
				showAddToPlaylistDialog(song);
			}
		});
		optionsDialog.show();
	}
    
    /**
     * Shows a create-playlist row followed by one row per non-null saved playlist in
     * AppData.getPlaylists order; a null or empty list leaves only the create row. The dialog goes
     * into the playlistDialog field because the row and save handlers close it later.
     */
    private void showAddToPlaylistDialog(final Song song) {
		playlistDialog = new Dialog(fragment);
		playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		playlistDialog.setCanceledOnTouchOutside(false);
		playlistDialog.show();
		
		Button closeButton = (Button) playlistDialog.findViewById(R.id.close_button);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playlistDialog.dismiss();
			}
		});
		String createPlaylist  = fragment.getResources().getString(R.string.create_playlist);
		LinearLayout playlistLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
		// the first row (id -1) opens the "create playlist" dialog
		addPlaylistRow(createPlaylist, -1, playlistLayout, song);
		final List<Playlist> playlists  = AppData.getPlaylists();
		if(playlists != null && playlists.size() > 0) {
			for (int i = 0; i < playlists.size(); i++) {
				Playlist playlist = playlists.get(i);
				if(playlist != null) {
					addPlaylistRow(playlist.getName(), playlist.getId(), playlistLayout, song);
				}
			}	
		}
	}
    
    /**
     * Inflates one playlist row into container and wires its click: id -1 opens the create dialog,
     * any other id adds the song to that playlist. The id travels as the title view's tag,
     * autoboxed to Long and unboxed on click, so the tag must stay a Long or the cast fails.
     */
    private void addPlaylistRow(String titleText, final long playlistId, final LinearLayout container, final Song song) {
		final LinearLayout row = (LinearLayout) View.inflate(fragment, R.layout.custom_created_playlist_dialog_row, null);
		TextView titleView = (TextView) row.findViewById(R.id.playlist_name_textview);
		titleView.setText(titleText);
		titleView.setTag(playlistId);
		ImageView newImage = (ImageView) row.findViewById(R.id.icon_imageview);
		// Only the create row shows the extra icon.
		if(playlistId == -1) {
			newImage.setVisibility(View.VISIBLE);
		} else {
		 	newImage.setVisibility(View.GONE);
		}
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView playlistTitle = (TextView) row.findViewById(R.id.playlist_name_textview);
				long playlistId = (Long) playlistTitle.getTag();
				if(playlistId == -1) {
					showCreateFolderDialog(song,container);
				} else {
					if(song != null) {
						// The id is passed as a decimal string, e.g. playlist 12 becomes "12". A
						// result of 0 is reported as the song already being in the playlist and
						// any other value as success; the playlist dialog closes either way before
						// the alert.
						long id = PlaylistDatabase.addSongToPlaylist(song, "" + playlistId, fragment);
						if(id == 0) {
							playlistDialog.dismiss();
							String message  = fragment.getResources().getString(R.string.song_exists_message);
							AppData.showAlertDialog(fragment, message,false);
						} else {
							playlistDialog.dismiss();
							String successMessage  = fragment.getResources().getString(R.string.song_added_message);
							AppData.showAlertDialog(fragment, successMessage, false);
						}
					}
				}
			}
		});
		container.addView(row);
	}
    
    /**
     * Asks for a playlist name and, on Save, creates the playlist and adds the song to it. A
     * positive id from createPlaylist continues; zero or less closes this dialog with the
     * playlist-exists message. Only when adding the song also returns a positive id do this dialog
     * and playlistDialog both close with a success alert; otherwise this dialog stays open.
     */
    private void showCreateFolderDialog(final Song song, LinearLayout tempAddPlaylistLayout) {
		final Dialog createPlaylistDialog = new Dialog(fragment);
		createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createPlaylistDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
		createPlaylistDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		createPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		createPlaylistDialog.setCanceledOnTouchOutside(false);
		createPlaylistDialog.show();

		final EditText editfolderName = (EditText) createPlaylistDialog
				.findViewById(R.id.folder_name_edittext);
		Button saveButton = (Button) createPlaylistDialog.findViewById(R.id.save_button);
		Button cancelButton = (Button) createPlaylistDialog.findViewById(R.id.cancel_button);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createPlaylistDialog.dismiss();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is passed as typed, with no trimming or empty check here.
				String playlistName = editfolderName.getText().toString();
				final long playlistId = PlaylistDatabase.createPlaylist(playlistName , fragment);
				if(playlistId > 0) {
					if(song != null) {
						long id = PlaylistDatabase.addSongToPlaylist(song, "" + playlistId, fragment);
						if(id > 0) {
							createPlaylistDialog.dismiss();
							playlistDialog.dismiss();
							String message = fragment.getResources().getString(R.string.song_added_message);
							AppData.showAlertDialog(fragment, message,false);
						}
					}
				} else {
					createPlaylistDialog.dismiss();
					String message  = fragment.getResources().getString(R.string.playlist_exists_message);
					AppData.showAlertDialog(fragment, message, false);
				}
			}
		});
		createPlaylistDialog.show();
	}
    
    /**
     * Asks for confirmation; Yes closes the dialog and calls PlaylistDatabase.removeFromFavorites
     * with the song id, then on a positive result moves on to removeSong, otherwise shows a
     * generic error. The song leaves the in-memory list only once the user closes that later
     * notice.
     */
    private void confirmRemove(final Song song) {
		final Dialog confirmDialog = new Dialog(fragment);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setContentView(R.layout.custom_option_alert_dialog);
		confirmDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView message = (TextView) confirmDialog.findViewById(R.id.alert_message_textview);
		message.setText(context.getString(R.string.remove_song_alert_message));

		Button yesButton = (Button) confirmDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) confirmDialog.findViewById(R.id.no_button);

		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				// song is non-null here because the options menu calls confirmRemove only for a
				// non-null song.
				long id = PlaylistDatabase.removeFromFavorites(song.getId(), fragment);
				if(id > 0) {
					removeSong(song);
				} else {
					String somethingWrong = fragment.getResources().getString(R.string.something_wrong);
					AppData.showAlertDialog(fragment, somethingWrong, false);
				}
			}
		});
		confirmDialog.show();
	}
    
    /**
     * Shows a success notice whose OK handler updates memory: it takes the song out of AppData's
     * favorites list and, when playback uses that same list, keeps PlaybackState consistent before
     * calling notifyDataSetChanged.
     */
    private void removeSong(final Song song) {
		final Dialog alertDialog = new Dialog(fragment);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.custom_alert_dialog);
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView messageTextView = (TextView) alertDialog.findViewById(R.id.alert_message_textview);
		Button okButton = (Button) alertDialog.findViewById(R.id.ok_button);

		String removeSongSuccess = fragment.getResources().getString(R.string.remove_song_successfully);
		messageTextView.setText(removeSongSuccess);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// notifyDataSetChanged redraws from this adapter's songs list, which reflects the
				// removal only when it is the same object as the favorites list.
				List<Song> songList = AppData.getFavoriteSongs();
				// the shown list is also the one being played
				if(PlaybackState.songs == songList) {
					String songId = song.getId();
					// songRemovedAt gets the index before the removal, since indexOf returns -1
					// once the song is gone; removing the third song passes 2.
					PlaybackState.songRemovedAt(songList.indexOf(song));
					songList.remove(song);
					PlaybackState.songs = songList;
					// Playback is adjusted only when the service runs and the removed song is the
					// current one, matched case-insensitively against AppData.currentTag.
					if(AppData.isServiceRunning(AudioService.class.getName(), fragment) && songId.equalsIgnoreCase(AppData.currentTag)) {
						// With the list now empty the service is stopped and the now-playing
						// animation updated.
						if(songList.size() == 0) {
		            		Intent intent = new Intent(fragment.getApplicationContext(), AudioService.class);
		    		    	fragment.getApplicationContext().stopService(intent);
		            		MainActivity.updateNowPlayingAnimation();
		            	} else { 
		            			// currentIndex resets to 0 when one song remains or the index now
		            			// points past the end, e.g. index 4 after a five-song list shrank
		            			// to four; then a blank message is sent to PlaybackState.handler.
		            			if(PlaybackState.songs.size() < 2 || PlaybackState.currentIndex >= PlaybackState.songs.size()) {
		        					PlaybackState.currentIndex = 0;
		    					}
		    					if (PlaybackState.handler.obtainMessage() != null) {
		    						PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
		    					}
		            	}
					}
					notifyDataSetChanged();
				} else {
					songList.remove(song);
					notifyDataSetChanged();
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
}
