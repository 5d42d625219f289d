/*
 * Shows the user's playlists as rows under a fixed create row, and lets the user create, rename,
 * delete or open each one. Rows are built in code into playlistLayout; each row's edit, delete and
 * name views carry the row's Playlist as a tag, and their listeners read that tag on click, so a
 * rename has to replace the tags. Each change goes to PlaylistDatabase first, and the rows on
 * screen change only when it returns a positive id. Opening a playlist stores its id in
 * PlaybackState.playlistId before PlaylistSongFragment is shown.
 */
package media.music.audio.mp3.player.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.model.Playlist;

public class PlaylistFragment extends android.support.v4.app.Fragment {

    /**
     * Set in setupView from the activity's application context.
     */
    private Context appContext = null;
    /**
     * Parent of every row; setupView assigns it before any row is added, so both add methods
     * depend on setupView running first.
     */
    private LinearLayout playlistLayout = null;

    /**
     * Show Create playlist dialog
     */
    private void showCreatePlaylistDialog() {

        // A titleless, full-width dialog with a transparent background that closes only through
        // its two buttons.
        final Dialog create_playlist_dialog = new Dialog(getActivity());
        create_playlist_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        create_playlist_dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        create_playlist_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        create_playlist_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        create_playlist_dialog.setCanceledOnTouchOutside(false);
        create_playlist_dialog.show();

        final EditText folder_name_edittext = (EditText) create_playlist_dialog.findViewById(R.id.folder_name_edittext);

        Button save_button = (Button) create_playlist_dialog.findViewById(R.id.save_button);

        Button cancel_button = (Button) create_playlist_dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create_playlist_dialog.dismiss();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is used as typed; this fragment does no trimming or empty check before
                // handing it to the database.
                String name = folder_name_edittext.getText().toString();

                // A positive id means the playlist was created; any other result is reported to
                // the user as an existing name.
                long id = PlaylistDatabase.createPlaylist(name, getActivity());

                if (id > 0) {

                    create_playlist_dialog.dismiss();

                    // The new row is appended below the existing rows, built with the id returned
                    // by the database.
                    Playlist playlist = new Playlist(id, name);
                    addPlaylistRow(playlist);

                } else {
                    create_playlist_dialog.dismiss();
                    AppData.showAlertDialog(getActivity(), getString(R.string.playlist_exists_message), false);
                }
            }
        });

        create_playlist_dialog.show();
    }

    /**
     * Setup View On Fragment
     */
    private void setupView(View rootView) {
        AppData.setFragmentOpened(true);
        appContext = getActivity().getApplicationContext();

        MainActivity.updateHeader(getString(R.string.playlist), false);

        String create_playlist_text = getActivity().getResources().getString(R.string.create_playlist);

        //Playlist LinearLayout
        playlistLayout = (LinearLayout) rootView.findViewById(R.id.playlist_linearlayout);

        //Add Create Playlist Row on PlaylistLinearLayout
        addCreatePlaylistRow(create_playlist_text);

        //Get created Playlist
        List<Playlist> playlistsList = AppData.getPlaylists();


        // A null or empty list leaves only the create row; null entries inside the list are
        // skipped.
        if (playlistsList != null && playlistsList.size() > 0) {
            for (int count = 0; count < playlistsList.size(); count++) {

                Playlist playlist = playlistsList.get(count);
                if (playlist != null) {
                    addPlaylistRow(playlist);
                }
            }
        }
    }

    /**
     * Add Playlist Row
     */
    private void addPlaylistRow(Playlist playlist) {

        // Inflated with no parent and added to playlistLayout at the end of this method.
        final LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.custom_created_playlist_row, null);

        TextView playlist_name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
        playlist_name_textview.setText(playlist.getName());
        playlist_name_textview.setTextColor(Color.WHITE);

        ImageView delete_imageview = (ImageView) row.findViewById(R.id.delete_imageview);
        // Click handlers read the Playlist back from the tag rather than from the parameter, so a
        // rename can change what the row refers to by retagging.
        delete_imageview.setTag(playlist);

        ImageView update_imageview = (ImageView) row.findViewById(R.id.edit_imageview);
        update_imageview.setTag(playlist);
        update_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = (Playlist) view.getTag();
                showUpdatePlaylistDialog(playlist, row);
            }
        });

        delete_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = (Playlist) view.getTag();
                showDeletePlaylistDialog(playlist, row);
            }
        });

        LinearLayout name_linearlayout = (LinearLayout) row.findViewById(R.id.name_linearlayout);
        name_linearlayout.setTag(playlist);
        name_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = (Playlist) view.getTag();

                if (playlist != null) {
                    AppData.logDebug("PlayList Id : " + playlist.getId());
                    // The long id is cast to int to fit PlaybackState.playlistId.
                    PlaybackState.playlistId = (int) playlist.getId();

                    // playlistId is set before the fragment is shown, so the selection travels
                    // through PlaybackState rather than fragment arguments.
                    PlaylistSongFragment playlistSongFragment = new PlaylistSongFragment();
                    ((MainActivity) getActivity()).showFragment(playlistSongFragment, true, "PlaylistFragment");
                }
            }
        });


        playlistLayout.addView(row);
    }

    /**
     * Show Update Playlist Dialog
     */
    private void showUpdatePlaylistDialog(final Playlist playlist, final LinearLayout row) {

        // Reuses the create dialog layout, with the title and save button relabelled for an
        // update.
        final Dialog update_playlist_dialog = new Dialog(getActivity());
        update_playlist_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        update_playlist_dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        update_playlist_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        update_playlist_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        update_playlist_dialog.setCanceledOnTouchOutside(false);
        update_playlist_dialog.show();


        TextView title_textview = (TextView) update_playlist_dialog.findViewById(R.id.title_textview);
        title_textview.setText(getResources().getString(R.string.update_playlist));

        final EditText folder_name_edittext = (EditText) update_playlist_dialog.findViewById(R.id.folder_name_edittext);

        // Prefills the current name and places the cursor after its last character.
        if (playlist != null) {
            folder_name_edittext.setText(playlist.getName());
            folder_name_edittext.setSelection(playlist.getName().length());
        }


        Button save_button = (Button) update_playlist_dialog.findViewById(R.id.save_button);
        save_button.setText(getResources().getString(R.string.button_update));

        Button cancel_button = (Button) update_playlist_dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update_playlist_dialog.dismiss();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = folder_name_edittext.getText().toString();

                List<Playlist> playlists = AppData.getPlaylists();
                // Stays true unless another playlist's name matches; e.g. with playlists 3 "Rock"
                // and 5 "Jazz", renaming 5 to "ROCK" sets it false, while renaming 3 to "ROCK"
                // keeps it true.
                boolean isNotExist = true;
                if (playlists != null) {
                    for (Playlist userPlaylist : playlists) {
                        // This is a case-insensitive match against every other playlist, so the
                        // one being renamed may keep its name or change only its case.
                        if (userPlaylist != null && userPlaylist.getId() != playlist.getId() && userPlaylist.getName().equalsIgnoreCase(name)) {
                            isNotExist = false;
                            break;
                        }
                    }
                }

                if (isNotExist) {

                    // The database calls take the id as a string, so the long is concatenated into
                    // one.
                    String playlist_id = playlist.getId() + "";
                    long id = PlaylistDatabase.renamePlaylist(playlist_id, getActivity(), name);

                    // When the rename returns zero or less, the dialog closes with an error
                    // message.
                    if (id > 0) {

                        update_playlist_dialog.dismiss();

                        // The row is updated only after the database rename succeeds.
                        if (row != null) {
                            TextView playlist_name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
                            // The label and the row's tags take the new name.
                            playlist_name_textview.setText(name);
                            // A new Playlist with the same id is built for the tags instead of
                            // changing the existing object.
                            Playlist renamed = new Playlist(playlist.getId(), name);
                            row.findViewById(R.id.delete_imageview).setTag(renamed);
                            row.findViewById(R.id.edit_imageview).setTag(renamed);
                            row.findViewById(R.id.name_linearlayout).setTag(renamed);
                        }
                    } else {
                        update_playlist_dialog.dismiss();
                        AppData.showAlertDialog(getActivity(), getString(R.string.something_wrong), false);
                    }

                } else {
                    update_playlist_dialog.dismiss();
                    AppData.showAlertDialog(getActivity(), getString(R.string.playlist_exists_message), false);
                }
            }
        });

        update_playlist_dialog.show();
    }

    /**
     * add Create Playlist Row
     */
    private void addCreatePlaylistRow(String create_playlist_text) {


        //Inflate Custom Create Playlist Dialog Row on playlistLayout
        LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.custom_created_playlist_dialog_row, null);

        // The create row uses its own layout and the same name text view id as playlist rows.
        TextView playlist_name_textview = (TextView) row.findViewById(R.id.playlist_name_textview);
        playlist_name_textview.setText(create_playlist_text);
        playlist_name_textview.setTextColor(Color.WHITE);

        ImageView icon_imageview = (ImageView) row.findViewById(R.id.icon_imageview);
        icon_imageview.setVisibility(View.VISIBLE);
        icon_imageview.setImageResource(R.drawable.create_playlist_white);

        // The whole create row is clickable, while playlist rows open only through their name
        // area.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreatePlaylistDialog();
            }
        });

        // setupView adds this row before any playlist row, so it stays at the top.
        playlistLayout.addView(row);

    }

    /**
     * Show Delete Playlist Dialog
     */
    private void showDeletePlaylistDialog(final Playlist playlist, final LinearLayout row) {

        // Unlike the create and update dialogs, this one keeps its layout's own size.
        final Dialog delete_playlist_dialog = new Dialog(getActivity());
        delete_playlist_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_playlist_dialog.setContentView(R.layout.custom_option_alert_dialog);
        delete_playlist_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        delete_playlist_dialog.setCanceledOnTouchOutside(false);
        delete_playlist_dialog.show();

        TextView alert_message_textview = (TextView) delete_playlist_dialog.findViewById(R.id.alert_message_textview);
        // The playlist name is formatted into the confirmation text.
        alert_message_textview.setText(getResources().getString(R.string.delete_playlist_alert, playlist.getName()));

        Button yes_button = (Button) delete_playlist_dialog.findViewById(R.id.yes_button);

        Button no_button = (Button) delete_playlist_dialog.findViewById(R.id.no_button);
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_playlist_dialog.dismiss();
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String playlist_id = playlist.getId() + "";

                long id = PlaylistDatabase.deletePlaylist(playlist_id, getActivity());
                // When the delete returns zero or less, nothing changes and the dialog stays open.
                if (id > 0) {

                    // List.remove matches with equals, so the in-memory list loses the same
                    // playlist the database deleted.
                    List<Playlist> playlistsList = AppData.getPlaylists();
                    playlistsList.remove(playlist);

                    delete_playlist_dialog.dismiss();
                    playlistLayout.removeView(row);

                    // Song links are removed only after the playlist row is deleted. The success
                    // message is shown for an empty playlist too, where no song row is deleted.
                    long deleted_id = PlaylistDatabase.deletePlaylistSongs(playlist_id, getActivity());
                    // A result of zero or more counts as success; a negative result shows no
                    // message, with the dialog already closed.
                    if (deleted_id >= 0) {
                        AppData.showAlertDialog(getActivity(), getString(R.string.remove_playlist_successfully), false);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view, then setupView fills it with the create row and one row per playlist.
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        setupView(rootView);

        return rootView;
    }


}
