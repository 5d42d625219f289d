/*
 * Builds a modal progress dialog in code, with no title bar: a dark-grey horizontal row holding an
 * indeterminate spinner and a white message. The back key cannot cancel it, so whoever shows it
 * must dismiss it.
 */
package media.music.audio.mp3.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog that shows a message beside a spinner while something loads.
 */
public class LoadingDialog extends Dialog
{
    public LoadingDialog (Context context, String message)
    {
        super (context);
        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setCancelable (false);
        LinearLayout layout = new LinearLayout (context);
        layout.setBackgroundColor (Color.DKGRAY);
        layout.setPadding (32, 32, 32, 32);
        layout.addView (new ProgressBar (context));
        TextView messageTextView = new TextView (context);
        messageTextView.setText (message);
        messageTextView.setTextColor (Color.WHITE);
        messageTextView.setPadding (32, 0, 0, 0);
        layout.addView (messageTextView);
        setContentView (layout);
    }
}
