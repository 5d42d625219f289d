/*
 * Keeps process-wide state: an inForeground flag that MainActivity's lifecycle sets through the
 * mark methods, and at most one "preparing song" dialog, shown and dismissed through static
 * methods. Startup installs MultiDex before onCreate, then sets ViewConfiguration's private
 * sHasPermanentMenuKey field to false by reflection and forces AsyncTask to load.
 */
package media.music.audio.mp3.player;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class PlayerApplication extends Application
{
    private static boolean inForeground = false;
    private static LoadingDialog preparingDialog = null;
    private static Context appContext;
    private static PlayerApplication instance;

    public static void markForeground ()
    {
        inForeground = true;
    }

    /**
     * Does nothing while a dialog reference is held. TYPE_SYSTEM_ALERT lets it appear without an
     * activity window, which needs the system-alert-window permission.
     */
    public static void showPreparingDialog(Context context)
    {
        if (preparingDialog == null)
        {
            preparingDialog = new LoadingDialog (context, context.getString (R.string.preparing_song));
            preparingDialog.getWindow ().setType (WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            preparingDialog.show ();
        }
    }

    public static void markPaused ()
    {
        inForeground = false;
    }

    public static void markDestroyed ()
    {
        inForeground = false;
    }

    public static void dismissPreparingDialog ()
    {
        // The reference is cleared even when the dialog is no longer showing, so a hidden dialog
        // does not block new ones.
        if (preparingDialog != null && preparingDialog.isShowing ())
        {
            preparingDialog.dismiss ();
        }
        preparingDialog = null;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext (newBase);
        // Installing here, before onCreate, lets classes in secondary dex files load when onCreate
        // runs.
        MultiDex.install (this);
    }

    public void onCreate ()
    {
        super.onCreate ();
        appContext = this;
        instance = this;
        try
        {
            ViewConfiguration config = ViewConfiguration.get (this);
            // getDeclaredField throws NoSuchFieldException rather than returning null; the catch
            // below ignores it, so startup goes on.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField ("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible (true);
                menuKeyField.setBoolean (config, false);
            }
            // Loading AsyncTask here runs its static initialization on the main thread.
            Class.forName ("android.os.AsyncTask");
        }
        catch (Exception ex)
        { // Ignore
        }
    }
}
