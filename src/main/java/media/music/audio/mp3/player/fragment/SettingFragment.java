/*
 * Settings screen with three rows: share the app, toggle a passcode lock, and open the privacy
 * page. setupViews shows the current lock state and routes each row's clicks to onClick, which
 * dispatches by view id. showPasswordDialog both sets and removes the passcode. When unlocked, two
 * entries of at least four characters that agree save the lock and the password. When locked,
 * entering the saved password clears them. After each change the lock icon and status text are
 * updated.
 */
package media.music.audio.mp3.player.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;

public class SettingFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Set in setupViews and updated by the password dialog, which can only be opened from a row
     * click after setupViews has run.
     */
    private ImageView lockImage = null;
    private TextView passwordStatus = null;

    public SettingFragment() {

    }

    /**
     * ACTION_SEND with type message/rfc822 makes the chooser list email apps; the app's store link
     * goes in the body. Any failure to launch, not only a missing activity, shows the same
     * no-email-app alert.
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, "");
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=media.music.audio.mp3.player");
        i.setType("message/rfc822");
        try {
            getActivity().startActivity(Intent.createChooser(i, "Choose an email provider :"));
        } catch (ActivityNotFoundException ex) {
            String not_installed_alert = getString(R.string.no_email_app_installed);
            AppData.showAlertDialog(getActivity(), not_installed_alert, false);
        } catch (Exception e) {
            String not_installed_alert = getString(R.string.no_email_app_installed);
            AppData.showAlertDialog(getActivity(), not_installed_alert, false);
        }
    }

    /**
     * The dialog cannot be dismissed by an outside tap, so it closes only on success or Cancel.
     */
    private void showPasswordDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_password_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        final EditText passwordEditText = (EditText) dialog.findViewById(R.id.password_edittext);
        final EditText confirmPasswordEditText = (EditText) dialog.findViewById(R.id.confirm_password_edittext);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both entries are trimmed before the checks, so "  12 " counts as "12" (length 2)
                // and is rejected.
                String passwordString = passwordEditText.getText().toString().trim();
                String confirmPasswordString = confirmPasswordEditText.getText().toString().trim();

                // Checks run in order: first entry length, then confirmation length, then
                // agreement, each clearing and refocusing the field at fault.
                if (passwordString.length() < 4) {
                    String enter_password_alert = getString(R.string.enter_password_alert);
                    AppData.showAlertDialog(getActivity(), enter_password_alert, false);

                    passwordEditText.setText("");
                    passwordEditText.requestFocus();
                } else if (confirmPasswordString.length() < 4) {
                    String confirm_password_alert = getString(R.string.confirm_password_alert);
                    AppData.showAlertDialog(getActivity(), confirm_password_alert, false);

                    confirmPasswordEditText.setText("");
                    confirmPasswordEditText.requestFocus();
                } else if (!passwordString.equalsIgnoreCase(confirmPasswordString)) {
                    String password_not_match_alert = getString(R.string.password_not_match_alert);
                    AppData.showAlertDialog(getActivity(), password_not_match_alert, false);

                    confirmPasswordEditText.setText("");
                    confirmPasswordEditText.requestFocus();
                } else {

                    // The same dialog turns the lock off when it is on, and on when it is off.
                    boolean is_locked = AppData.isLocked(getActivity());

                    if (is_locked) {
                        String password = AppData.getSavedPassword(getActivity());
                        if (password != null) {
                            // The entry must match the saved password; on a match both the lock
                            // flag and the stored password are cleared.
                            if (password.equalsIgnoreCase(passwordString)) {
                                AppData.savePreference("lock", false, getActivity());
                                AppData.savePreference("password_value", null, getActivity());

                                lockImage.setImageResource(R.drawable.unlock);
                                passwordStatus.setText(getString(R.string.passcode_off));

                                dialog.dismiss();
                            } else {
                                // A wrong entry clears both fields and keeps the dialog open;
                                // focus ends on the confirmation field, since it is requested
                                // last.
                                passwordEditText.setText("");
                                passwordEditText.requestFocus();

                                confirmPasswordEditText.setText("");
                                confirmPasswordEditText.requestFocus();

                                String wrong_password_alert = getString(R.string.wrong_password_alert);
                                AppData.showAlertDialog(getActivity(), wrong_password_alert, false);
                            }
                        } else {
                            // Locked with no saved password: the lock is turned off without any
                            // comparison.
                            AppData.savePreference("lock", false, getActivity());

                            lockImage.setImageResource(R.drawable.unlock);
                            passwordStatus.setText(getString(R.string.passcode_off));

                            dialog.dismiss();
                        }
                    } else {
                        // Turning the lock on stores the trimmed entry along with the flag.
                        AppData.savePreference("lock", true, getActivity());
                        AppData.savePreference("password_value", passwordString, getActivity());

                        lockImage.setImageResource(R.drawable.lock);
                        passwordStatus.setText(getString(R.string.passcode_on));

                        dialog.dismiss();
                    }
                }
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing leaves the preferences and icons as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reads the lock state once to choose the icon and status text, then registers this fragment
     * as the click listener for all three rows.
     */
    private void setupViews(View view) {

        boolean is_locked = AppData.isLocked(getActivity());

        lockImage = (ImageView) view.findViewById(R.id.lock_imageview);
        passwordStatus = (TextView) view.findViewById(R.id.password_status_textview);

        if (is_locked) {
            lockImage.setImageResource(R.drawable.lock);
            passwordStatus.setText(getString(R.string.passcode_on));
        } else {
            lockImage.setImageResource(R.drawable.unlock);
            passwordStatus.setText(getString(R.string.passcode_off));
        }

        String title = getActivity().getResources().getString(R.string.setting);
        MainActivity.updateHeader(title, false);

        LinearLayout shareApp = (LinearLayout) view.findViewById(R.id.tell_friend_linearlayout);
        shareApp.setOnClickListener(this);

        LinearLayout password = (LinearLayout) view.findViewById(R.id.password_linearlayout);
        password.setOnClickListener(this);

        LinearLayout policy = (LinearLayout) view.findViewById(R.id.policy_linearlayout);
        policy.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked row's id; the ids are the three rows registered in setupViews.
        switch (view.getId()) {
            case R.id.tell_friend_linearlayout:
                shareApp();
                break;
            case R.id.password_linearlayout:
                showPasswordDialog();
                break;
            case R.id.policy_linearlayout:
                // The privacy page is shown through MainActivity under the tag "PolicyFragment";
                // the cast requires the host to be a MainActivity.
                PrivacyFragment policyFragment = new PrivacyFragment();
                ((MainActivity) getActivity())
                        .showFragment(
                                policyFragment,
                                true,
                                "PolicyFragment");
                break;
            default:
                break;
        }
    }
}
