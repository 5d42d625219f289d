/*
 * Fills list rows with the recent songs and runs a chain of dialogs from each row's add button.
 * getView binds each song's title, artist, duration and counts. The row whose id matches
 * AppData.currentTag is drawn yellow with the play indicator, and every other row is drawn white.
 * The add button opens an options dialog that leads to favorites, to a playlist picker whose rows
 * may open a create-playlist dialog, or to a remove confirmation followed by a success notice.
 * Removing a song edits the shared recent list, and when the player is using that same list object
 * it also updates PlaybackState and may stop AudioService.
 */
package media.music.audio.mp3.player.adapter;

import android.annotation.SuppressLint;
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
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.services.AudioService;

/**
 * List adapter for the recently played songs. Each row's add button opens a menu for favorites,
 * playlists and removal, and the row of the song in AppData.currentTag is drawn highlighted.
 */
public class RecentSongAdapter extends BaseAdapter {

    /**
     * Rows are read from this list by position. The constructor keeps the caller's reference, so
     * changes made to that same list object show up after notifyDataSetChanged.
     */
    private List<Song> songs = null;
    private LayoutInflater inflater ;
    private Context context;
    /**
     * Holds the playlist picker that is on screen. The picker rows and the create-playlist save
     * both dismiss it, so those paths rely on showAddToPlaylistDialog having set it first.
     */
    private Dialog playlistDialog = null;
    /**
     * Used as the owner of every dialog and as the source of message strings.
     */
    private FragmentActivity activity;

    public RecentSongAdapter(List<Song> songs, Context context, FragmentActivity activity) {
        this.songs = songs;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row does not look them up again.
     */
    public class ViewHolder {
        RelativeLayout detailRelativeLayout;
        TextView titleTextView;
        TextView durationTextView;
        TextView userTextView;
        TextView likeCountTextView;
        TextView playCountTextView;
        ImageView likeImageView;
        ImageView playMusicImageView;
        ImageView playImageView;
        ImageView addPlaylistImageView;
    }

    // A playlist id of -1 marks the "create playlist" row.
    private void addPlaylistRow(String playlistName, final long playlistId, final LinearLayout container,
                                final Song song) {
        @SuppressLint("InflateParams") final LinearLayout row = (LinearLayout) View.inflate(activity,
                R.layout.custom_created_playlist_dialog_row, null);
        TextView nameTextView = row.findViewById(R.id.playlist_name_textview);
        nameTextView.setText(playlistName);
        // The id is boxed into a Long tag, which the click handler reads back and unboxes.
        nameTextView.setTag(playlistId);

        ImageView plusImageView = row.findViewById(R.id.icon_imageview);
        // Only the create row shows the plus icon. Real playlist rows hide it with GONE, so it
        // takes no space.
        if(playlistId == -1) {
            plusImageView.setVisibility(View.VISIBLE);
        } else {
            plusImageView.setVisibility(View.GONE);
        }
        row.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                TextView textView = row.findViewById(R.id.playlist_name_textview);
                // Reads the id back from the tag, which holds the same value as the captured
                // parameter.
                long playlistId = (long)(textView.getTag());

                if(playlistId == -1) {
                    // Passes the picker's container through. The picker stays open behind the
                    // create dialog until a save closes it.
                    showCreatePlaylistDialog(song,container);
                } else {
                    if(song!=null) {
                        // The playlist id is passed as a string. A result of 0 is reported as the
                        // song already being in the playlist, and any other value as added. Both
                        // outcomes close the picker first.
                        long id = PlaylistDatabase.addSongToPlaylist(song, String.valueOf(playlistId), activity);
                        if (id == 0) {
                            playlistDialog.dismiss();
                            AppData.showAlertDialog(activity, activity.getResources().getString(R.string.song_exists_message), false);

                        } else {
                            playlistDialog.dismiss();
                            AppData.showAlertDialog(activity,activity.getResources().getString(R.string.song_added_message),false);
                        }
                    }
                }
            }
        });

        // Rows are appended in call order, so the create row, added first, stays at the top of the
        // picker.
        container.addView(row);
    }

    /**
     * Shows the per-song action menu. Each action closes this menu before it does its work or
     * opens the next dialog.
     */
    private void showAddToPlaylistOptionsDialog(final Song song) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_add_to_playlist_option_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        LinearLayout addToPlaylistLinearLayout = dialog.findViewById(R.id.add_to_playlist_linearlayout);
        LinearLayout addToFavoriteLinearLayout = dialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout removeFromRecentLinearLayout = dialog.findViewById(R.id.remove_from_recent_linearlayout);
        View removeRecentView = dialog.findViewById(R.id.remove_recent_view);

        // All three actions are made visible and the divider view is hidden, whatever the layout
        // sets by default.
        addToPlaylistLinearLayout.setVisibility(View.VISIBLE);
        addToFavoriteLinearLayout.setVisibility(View.VISIBLE);
        removeFromRecentLinearLayout.setVisibility(View.VISIBLE);
        removeRecentView.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addToFavoriteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Only an id above zero counts as newly added. Zero or less is reported as already
                // being a favorite.
                long id = PlaylistDatabase.addFavoriteSong(song, context);
                if (id > 0) {
                    AppData.showAlertDialog(activity, activity.getResources().getString(R.string.favorite_song_added_message), false);
                } else {
                    AppData.showAlertDialog(activity,activity.getResources().getString(R.string.song_already_added_message),false);
                }
            }
        });

        removeFromRecentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses the menu before asking for confirmation, so only one dialog is on
                // screen.
                dialog.dismiss();
                if(song!=null) {
                    showRemoveSongDialog(song);
                }
            }
        });

        addToPlaylistLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the picker, which also stores itself in playlistDialog for the nested
                // dialogs to close.
                showAddToPlaylistDialog(song);
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void showCreatePlaylistDialog(final Song song,final LinearLayout linearLayout) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        final Button cancelButton = dialog.findViewById(R.id.cancel_button);
        final Button saveButton = dialog.findViewById(R.id.save_button);

        final EditText folderNameEditText = dialog.findViewById(R.id.folder_name_edittext);

        dialog.show();

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The name is passed exactly as typed. An id above zero means a new playlist was
                // made.
                long playlistId = PlaylistDatabase.createPlaylist(folderNameEditText.getText().toString(), activity);
                if(playlistId > 0) {
                    if(song!=null) {
                        // When the add also succeeds, this dialog and the picker behind it both
                        // close before the notice.
                        long songId = PlaylistDatabase.addSongToPlaylist(song, String.valueOf(playlistId), activity);
                        if(songId>0) {
                            dialog.dismiss();
                            playlistDialog.dismiss();
                            AppData.showAlertDialog(activity, activity.getResources().getString(R.string.song_added_message), false);
                        }
                    }
                } else {
                    // Zero or less is reported as the name already existing. Only this dialog
                    // closes, and the picker stays open so another playlist can be chosen.
                    dialog.dismiss();
                    AppData.showAlertDialog(activity, activity.getResources().getString(R.string.playlist_exists_message), false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation before deleting the song from storage.
     */
    private void showRemoveSongDialog(final Song song) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.custom_option_alert_dialog);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView alertMessage = dialog.findViewById(R.id.alert_message_textview);
        alertMessage.setText(context.getString(R.string.remove_song_alert_message));

        Button yesButton = dialog.findViewById(R.id.yes_button);
        Button noButton = dialog.findViewById(R.id.no_button);

        noButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v) {

                dialog.dismiss();
                // Deletes by song id in the database first. The list entry is dropped only after
                // an id above zero, through removeSongFromList, so the list and the database stay
                // in step.
                long id = PlaylistDatabase.removeSong(song.getId(), activity);

                if (id > 0) {
                    removeSongFromList(song);
                } else {
                    AppData.showAlertDialog(activity,
                            activity.getResources().getString(R.string.something_wrong), false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a success notice. The song leaves the in-memory list when the notice is closed, by OK
     * or the back key, after it has already been removed from the database.
     */
    private void removeSongFromList(final Song song){
        // The success notice is the only place the song leaves the in-memory list.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView alertMessageTextView = dialog.findViewById(R.id.alert_message_textview);
        Button okButton = dialog.findViewById(R.id.ok_button);

        alertMessageTextView.setText(activity.getResources().getString(R.string.remove_song_successfully));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This is the shared recent list. Its removal shows in this adapter only when it
                // is the same object the adapter was given.
                List<Song> songList = AppData.getRecentSongs();
                // Identity comparison: the playback adjustments run only when the player's queue
                // is the very same list object as the recent list.
                if(PlaybackState.songs ==songList){
                    String id = song.getId();
                    // PlaybackState is given the index before removal, because indexOf would
                    // return -1 once the song is gone.
                    PlaybackState.songRemovedAt(songList.indexOf(song));
                    songList.remove(song);
                    PlaybackState.songs = songList;
                    if(AppData.isServiceRunning(AudioService.class.getName(),activity)) {
                        // Playback only needs to move when the service is running and the removed
                        // song is the one now playing. Ids are compared ignoring case.
                        if (id.equalsIgnoreCase(AppData.currentTag)) {
                            // With no song left there is nothing to play, so the service is
                            // stopped and the now-playing animation is refreshed.
                            if(songList.size() == 0){
                                Intent intent = new Intent(activity.getApplicationContext(),
                                        AudioService.class);
                                activity.getApplicationContext().stopService(intent);
                                MainActivity.updateNowPlayingAnimation();
                            } else {
                                // Example: with one song left the index becomes 0. With two songs
                                // left and currentIndex still 2, 2 >= 2 also resets it to 0, so
                                // the player never points past the end.
                                if (PlaybackState.songs.size() < 2 || PlaybackState.currentIndex >= PlaybackState.songs.size()) {
                                    PlaybackState.currentIndex = 0;
                                }

                                if(PlaybackState.handler.obtainMessage()!=null) {
                                    // Posts a message with no what code or data to the playback
                                    // handler, which is how this path tells the player that its
                                    // queue changed.
                                    PlaybackState.handler.sendMessage(PlaybackState.handler.obtainMessage());
                                }
                            }
                        }
                    }
                    // Refreshes the rows so the removed song and any change in the highlight are
                    // drawn.
                    notifyDataSetChanged();
                } else {
                    // When the player uses a different list, only the recent list changes and
                    // playback is left alone.
                    songList.remove(song);
                    notifyDataSetChanged();
                }
            }
        });
        // The back key closes the notice as OK does, so the song leaves the list either way.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                okButton.performClick();
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void showAddToPlaylistDialog(final Song song) {
        // The picker is shown before its rows are added, and the rows are filled in while it is
        // already visible.
        playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();

        Button closeButton = playlistDialog.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        // The create row goes in first with id -1. After it comes one row per non-null saved
        // playlist, in list order.
        String playlistText = activity.getResources().getString(R.string.create_playlist);

        LinearLayout playlistLinearLayout = playlistDialog.findViewById(R.id.add_playlist_linearlayout);
        addPlaylistRow(playlistText, -1, playlistLinearLayout, song);

        List<Playlist> playlists = AppData.getPlaylists();
        // A null or empty playlist list leaves just the create row.
        if (playlists != null && playlists.size() > 0) {
            for (int position = 0; position < playlists.size(); position++) {
                Playlist playlist = playlists.get(position);
                if (playlist != null) {
                    String playlistName = playlist.getName();
                    long playlistId = playlist.getId();
                    addPlaylistRow(playlistName, playlistId, playlistLinearLayout, song);
                }
            }
        }
    }

    public Song getSong(int position){
        // A position at or past the end falls back to the first song. For example, with 3 songs,
        // position 5 returns index 0. An empty list still throws from get(0), and a negative
        // position throws as well.
        return position < songs.size() ? songs.get(position) : songs.get(0);
    }
    @Override
    public int getCount() {

        return songs.size();
    }

    @Override
    public Object getItem(int i) {

        return getSong(i);
    }

    @Override
    public long getItemId(int i) {

        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // A fresh row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();

            // Inflated with no parent, so the row's root layout params come from the list when it
            // attaches the row.
            view = inflater.inflate(R.layout.custom_music_search_listview_row, null);

            viewHolder.durationTextView = view.findViewById(R.id.song_duration_textview);
            viewHolder.addPlaylistImageView = view.findViewById(R.id.add_playlist_imageview);
            viewHolder.playMusicImageView = view.findViewById(R.id.play_music_imageview);
            viewHolder.detailRelativeLayout = view.findViewById(R.id.song_detail_relativelayout);
            viewHolder.titleTextView = view.findViewById(R.id.song_title_textview);
            viewHolder.userTextView = view.findViewById(R.id.song_user_textview);
            viewHolder.likeImageView = view.findViewById(R.id.song_like_imageview);
            viewHolder.likeCountTextView = view.findViewById(R.id.song_like_count_textview);
            viewHolder.playImageView = view.findViewById(R.id.song_play_imageview);
            viewHolder.playCountTextView = view.findViewById(R.id.song_play_count_textview);

            view.setTag(viewHolder);
        } else {
           viewHolder = (ViewHolder) view.getTag();
        }

        if (songs != null) {

            // Reads the list directly, not through getSong, so this lookup has no fallback to the
            // first song.
            Song songObj = songs.get(position);

            if (songObj != null) {

                String duration = AppData.formatMillis(songObj.getDuration());
                viewHolder.durationTextView.setText(duration);

                String songTitle = songObj.getTitle();
                viewHolder.titleTextView.setText(songTitle);

                String songUser = songObj.getArtist();
                viewHolder.userTextView.setText(songUser);

                int songLikeCount = songObj.getLikeCount();
                viewHolder.likeCountTextView.setText(String.valueOf(songLikeCount));

                int songPlayCount = songObj.getPlayCount();
                viewHolder.playCountTextView.setText(String.valueOf(songPlayCount));

                // The play indicator's drawable must be an AnimationDrawable, or this cast throws.
                AnimationDrawable playMusicAnimation = (AnimationDrawable) viewHolder.playMusicImageView.getDrawable();

                // A null currentTag leaves every row white. The ids are matched ignoring case.
                if (AppData.currentTag != null
                        && AppData.currentTag.equalsIgnoreCase(songObj.getId())) {
                    viewHolder.titleTextView.setTextColor(Color.YELLOW);

                    viewHolder.userTextView.setTextColor(Color.YELLOW);

                    viewHolder.likeImageView.setColorFilter(Color.YELLOW);
                    viewHolder.likeCountTextView.setTextColor(Color.YELLOW);

                    viewHolder.playImageView.setColorFilter(Color.YELLOW);
                    viewHolder.playCountTextView.setTextColor(Color.YELLOW);

                    viewHolder.addPlaylistImageView.setColorFilter(Color.YELLOW);

                    viewHolder.playMusicImageView.setVisibility(View.VISIBLE);
                    viewHolder.playMusicImageView.setColorFilter(Color.YELLOW);

                    // The indicator animates only while the media player reports playing. A paused
                    // player shows it still, and with no player it is hidden.
                    if (AudioService.getMediaPlayer() != null) {
                        if (AudioService.getMediaPlayer().isPlaying()) {
                            playMusicAnimation.start();
                        } else {
                            playMusicAnimation.stop();
                        }
                    } else {
                        viewHolder.playMusicImageView.setVisibility(View.GONE);
                        playMusicAnimation.stop();
                    }
                } else {

                    // Every color and visibility is set in both branches, because a recycled row
                    // keeps whatever the previous song left on it.
                    playMusicAnimation.stop();

                    viewHolder.titleTextView.setTextColor(Color.WHITE);

                    viewHolder.userTextView.setTextColor(Color.WHITE);

                    viewHolder.likeImageView.setColorFilter(Color.WHITE);
                    viewHolder.likeCountTextView.setTextColor(Color.WHITE);

                    viewHolder.playImageView.setColorFilter(Color.WHITE);
                    viewHolder.playCountTextView.setTextColor(Color.WHITE);

                    viewHolder.addPlaylistImageView.setColorFilter(Color.WHITE);

                    viewHolder.playMusicImageView.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is set on each bind, so it captures this row's current position.
        viewHolder.addPlaylistImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Looks the song up at click time. If the list shrank after binding, the
                    // lookup throws, and the catch shows a refresh notice instead.
                    Song song = songs.get(position);
                    if (song != null) {

                        boolean streamable = song.isStreamable();
                        // Only streamable songs get the options menu. Others get a notice that
                        // they cannot be added.
                        if (streamable) {
                            showAddToPlaylistOptionsDialog(song);
                        } else {
                            String alertMessage = activity.getResources().getString(R.string.song_add_playlist_streamable_alert);
                            AppData.showAlertDialog(activity, alertMessage, false);
                        }
                    }
                } catch (Exception ex) {
                    String alertMessage = activity.getResources().getString(R.string.refresh_page_alert);
                    AppData.showAlertDialog(activity, alertMessage, false);
                }
            }
        });
        return view;
    }
}
