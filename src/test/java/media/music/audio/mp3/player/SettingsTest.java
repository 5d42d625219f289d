package media.music.audio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith (RobolectricTestRunner.class)
public class SettingsTest
{
    private static MainActivity openSettings () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        click (activity, R.id.setting_linearlayout);
        return activity;
    }

    private static void click (MainActivity activity, int id)
    {
        activity.findViewById (id).performClick ();
        Harness.idle ();
    }

    private static String alertAfter (Runnable tap)
    {
        Dialog before = ShadowDialog.getLatestDialog ();
        tap.run ();
        Harness.idle ();
        Dialog alert = ShadowDialog.getLatestDialog ();
        if (alert == before)
            return null;
        String message = ((TextView) alert.findViewById (R.id.alert_message_textview)).getText ().toString ();
        alert.findViewById (R.id.ok_button).performClick ();
        return message;
    }

    private static String enter (Dialog dialog, String passcode, String confirm)
    {
        ((EditText) dialog.findViewById (R.id.password_edittext)).setText (passcode);
        ((EditText) dialog.findViewById (R.id.confirm_password_edittext)).setText (confirm);
        return alertAfter (() -> dialog.findViewById (R.id.ok_button).performClick ());
    }

    private static String field (Dialog dialog, int id)
    {
        return ((EditText) dialog.findViewById (id)).getText ().toString ();
    }

    private static void assertPasscode (MainActivity activity, boolean on)
    {
        assertEquals (activity.getString (on ? R.string.passcode_on : R.string.passcode_off),
                ((TextView) activity.findViewById (R.id.password_status_textview)).getText ().toString ());
        ImageView lock = activity.findViewById (R.id.lock_imageview);
        assertEquals (on ? R.drawable.lock : R.drawable.unlock, shadowOf (lock.getDrawable ()).getCreatedFromResId ());
    }

    private static Dialog passcodeDialog (MainActivity activity)
    {
        click (activity, R.id.password_linearlayout);
        return ShadowDialog.getLatestDialog ();
    }

    private static void reopenSettings (MainActivity activity)
    {
        click (activity, R.id.home_linearlayout);
        click (activity, R.id.setting_linearlayout);
    }

    @Test
    public void passcodeTurnsOnWithValidEntriesAndOffWithTheSameOne () throws Exception
    {
        MainActivity activity = openSettings ();
        assertPasscode (activity, false);
        Dialog dialog = passcodeDialog (activity);
        assertEquals (activity.getString (R.string.enter_password_alert), enter (dialog, " abc ", "abcd"));
        assertEquals ("", field (dialog, R.id.password_edittext));
        assertEquals ("abcd", field (dialog, R.id.confirm_password_edittext));
        assertEquals (activity.getString (R.string.confirm_password_alert), enter (dialog, "abcd", "abc"));
        assertEquals ("abcd", field (dialog, R.id.password_edittext));
        assertEquals ("", field (dialog, R.id.confirm_password_edittext));
        assertEquals (activity.getString (R.string.password_not_match_alert), enter (dialog, "abcd", "abce"));
        assertEquals ("", field (dialog, R.id.confirm_password_edittext));
        assertTrue (dialog.isShowing ());
        assertPasscode (activity, false);

        assertNull (enter (dialog, "abcd", "abcd"));
        assertFalse (dialog.isShowing ());
        assertPasscode (activity, true);
        reopenSettings (activity);
        assertPasscode (activity, true);

        dialog = passcodeDialog (activity);
        assertEquals (activity.getString (R.string.wrong_password_alert), enter (dialog, "wxyz", "wxyz"));
        assertEquals ("", field (dialog, R.id.password_edittext));
        assertEquals ("", field (dialog, R.id.confirm_password_edittext));
        assertPasscode (activity, true);
        assertNull (enter (dialog, "abcd", "abcd"));
        assertFalse (dialog.isShowing ());
        assertPasscode (activity, false);
        reopenSettings (activity);
        assertPasscode (activity, false);

        dialog = passcodeDialog (activity);
        dialog.findViewById (R.id.cancel_button).performClick ();
        assertFalse (dialog.isShowing ());
        assertPasscode (activity, false);
    }

    @Test
    public void tellAFriendSharesTheStoreLinkOrSaysNoEmailApp () throws Exception
    {
        MainActivity activity = openSettings ();
        shadowOf (Harness.app ()).checkActivities (true);
        assertEquals (activity.getString (R.string.no_email_app_installed),
                alertAfter (() -> activity.findViewById (R.id.tell_friend_linearlayout).performClick ()));
        assertNull (shadowOf (activity).getNextStartedActivity ());

        ComponentName chooser = new ComponentName ("android", "Chooser");
        shadowOf (activity.getPackageManager ()).addActivityIfNotPresent (chooser);
        IntentFilter filter = new IntentFilter (Intent.ACTION_CHOOSER);
        filter.addCategory (Intent.CATEGORY_DEFAULT);
        shadowOf (activity.getPackageManager ()).addIntentFilterForActivity (chooser, filter);
        click (activity, R.id.tell_friend_linearlayout);
        Intent started = shadowOf (activity).getNextStartedActivity ();
        assertEquals (Intent.ACTION_CHOOSER, started.getAction ());
        Intent share = started.getParcelableExtra (Intent.EXTRA_INTENT);
        assertEquals (Intent.ACTION_SEND, share.getAction ());
        assertEquals ("message/rfc822", share.getType ());
        assertEquals ("https://play.google.com/store/apps/details?id=media.music.audio.mp3.player",
                share.getStringExtra (Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyPolicyLoadsItsPageAndOpensLinksInside () throws Exception
    {
        MainActivity activity = openSettings ();
        click (activity, R.id.policy_linearlayout);
        assertEquals ("Privacy Policy", ((TextView) activity.findViewById (R.id.title_textview)).getText ().toString ());
        WebView web = activity.findViewById (R.id.help_webview);
        assertEquals ("http://www.google.com", shadowOf (web).getLastLoadedUrl ());
        String link = "https://policies.google.com/privacy";
        assertTrue (shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, link));
        assertEquals (link, shadowOf (web).getLastLoadedUrl ());
        assertNull (shadowOf (activity).getNextStartedActivity ());
    }
}
