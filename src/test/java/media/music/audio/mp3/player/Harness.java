package media.music.audio.mp3.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.music.audio.mp3.player.control.AppData;
import media.music.audio.mp3.player.control.PlaybackState;
import media.music.audio.mp3.player.control.PlaylistDatabase;
import media.music.audio.mp3.player.services.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Does the host system's part for tests and RunApp: routes the app's fixed https and http hosts
 * to the stand-in server on this machine, runs the service the app starts, reports it as running,
 * gives the media player simulator the catalogue's streams, and moves the main looper.
 */
public final class Harness
{
    /** Length that the simulated media player gives every stream. */
    public static final int SONG_MS = 200000;

    private static StubServer server;
    private static ServiceController<AudioService> service;

    private Harness ()
    {
    }

    /**
     * Starts the stand-in server once per JVM, or again after a test stopped it, and sends the
     * app's https requests to it as plain http, and its plain http requests through it as a proxy.
     */
    public static synchronized StubServer server () throws IOException
    {
        if (server == null || server.stopped ())
        {
            // Port 0 lets the system pick a free port, so a restarted server usually gets a
            // different one.
            server = StubServer.start (0);
            final int port = server.port ();
            String routed = System.getProperty ("harness.routed.port");
            // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error
            // on a second call. This JVM-wide property records that the factory is already set.
            if (routed == null)
            {
                System.setProperty ("harness.routed.port", String.valueOf (port));
                // Returning null for every other protocol keeps their default handlers.
                URL.setURLStreamHandlerFactory (protocol -> !"https".equals (protocol) ? null : new URLStreamHandler ()
                {
                    protected URLConnection openConnection (URL url) throws IOException
                    {
                        // The port is read on each request rather than captured, so https traffic
                        // still reaches a server restarted on another port.
                        int target = Integer.parseInt (System.getProperty ("harness.routed.port"));
                        // getFile keeps the path and query but drops the host, so every https host
                        // lands on this one server.
                        return new URL ("http", "127.0.0.1", target, url.getFile ()).openConnection ();
                    }
                });
            }
            System.setProperty ("harness.routed.port", String.valueOf (port));
            // Through a proxy, plain http requests carry their full URL, so the server still sees
            // which host was asked for.
            System.setProperty ("http.proxyHost", "127.0.0.1");
            System.setProperty ("http.proxyPort", String.valueOf (port));
        }
        // Each stream lasts SONG_MS with no preparation delay. This runs on every call, not only
        // when the server starts.
        for (String url : server.streamUrls ())
            ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (url), new ShadowMediaPlayer.MediaInfo (SONG_MS, 0));
        return server;
    }

    public static Application app ()
    {
        return RuntimeEnvironment.getApplication ();
    }

    /**
     * Starts MainActivity from the launcher, as Android does after PlayerApplication, in the
     * state of a new process: Robolectric keeps the app's static fields from one test to the
     * next, so they are set back first.
     */
    public static MainActivity startApp () throws IOException
    {
        // The previous test's service is destroyed and listed as stopped, so any check for a
        // running service starts out false.
        if (service != null)
            service.destroy ();
        service = null;
        listRunning (false);
        // These are set back to the values a new process would start with.
        PlaybackState.songs = new ArrayList<> ();
        PlaybackState.currentIndex = 0;
        PlaybackState.isPaused = false;
        PlaybackState.songSelected = false;
        PlaybackState.handler = null;
        PlaybackState.controlHandler = null;
        PlaybackState.progressHandler = null;
        PlaybackState.shuffleEnabled = false;
        PlaybackState.autoPlay = false;
        PlaybackState.playlistId = 0;
        AudioService.pauseReason = null;
        AppData.currentTag = null;
        AppData.getSettings ().clear ();
        // These caches are private, hence the reflection. A renamed field fails the test instead
        // of leaving a cache filled.
        for (String cache : new String [] {"countryList", "categoryList", "billboardList", "config"})
        {
            try
            {
                Field field = AppData.class.getDeclaredField (cache);
                field.setAccessible (true);
                field.set (null, null);
            }
            catch (ReflectiveOperationException e)
            {
                throw new AssertionError (e);
            }
        }
        // Saved data stays, and the restarts in the tests rely on favourites, recents and
        // playlists surviving.
        PlaylistDatabase.close ();
        server ();
        Intent launcher = app ().getPackageManager ().getLaunchIntentForPackage (app ().getPackageName ());
        // setup runs create, start and resume, and makes the activity visible.
        MainActivity activity = Robolectric.buildActivity (MainActivity.class, launcher).setup ().get ();
        idle ();
        return activity;
    }

    public static void setOnline (boolean online)
    {
        ConnectivityManager cm = (ConnectivityManager) app ().getSystemService (Context.CONNECTIVITY_SERVICE);
        if (online)
        {
            // Online means a connected mobile network, which is also reported as the active one.
            NetworkInfo mobile = ShadowNetworkInfo.newInstance (NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf (cm).setNetworkInfo (ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf (cm).setActiveNetworkInfo (mobile);
            return;
        }
        // Offline marks both mobile and Wi-Fi as disconnected and clears the active network, so
        // every way of asking finds no connection.
        for (int type : new int [] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf (cm).setNetworkInfo (type, ShadowNetworkInfo.newInstance (NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf (cm).setActiveNetworkInfo (null);
    }

    /** Runs what is due on the main looper, and starts or stops the service as the app asked. */
    public static void idle ()
    {
        // Starting or stopping the service can post more work, so looper runs and service requests
        // alternate. Ten rounds bound an app that keeps asking.
        for (int round = 0; round < 10; round++)
        {
            shadowOf (Looper.getMainLooper ()).idle ();
            if (!serviceRequests ())
                return;
        }
    }

    private static boolean serviceRequests ()
    {
        boolean any = false;
        Intent stopped;
        // Stops are drained before starts, so a stop and a start queued together leave a fresh
        // service running.
        while ((stopped = shadowOf (app ()).getNextStoppedService ()) != null)
        {
            any = true;
            if (service != null)
            {
                service.destroy ();
                service = null;
                listRunning (false);
            }
        }
        Intent started;
        while ((started = shadowOf (app ()).getNextStartedService ()) != null)
        {
            any = true;
            // Later starts reach the same instance through startCommand, as on a device.
            if (service == null)
            {
                service = Robolectric.buildService (AudioService.class, started).create ();
                listRunning (true);
            }
            // Every call passes flags 0 and start id 1.
            service.startCommand (0, 1);
        }
        return any;
    }

    private static void listRunning (boolean running)
    {
        ActivityManager am = (ActivityManager) app ().getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<> ();
        if (running)
        {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo ();
            info.service = new ComponentName (app (), AudioService.class);
            services.add (info);
        }
        shadowOf (am).setServices (running ? services : Collections.emptyList ());
    }

    /** Moves the clock on, running what falls due: media player preparation, progress, song ends. */
    public static void advance (long millis)
    {
        // idleFor moves the simulated clock forward and runs whatever falls due within that time.
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofMillis (millis));
        idle ();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    public static void waitFor (BooleanSupplier condition)
    {
        // This limit is real time, not looper time, because the other thread runs on the wall
        // clock.
        long end = System.currentTimeMillis () + 15000;
        idle ();
        while (!condition.getAsBoolean ())
        {
            if (System.currentTimeMillis () > end)
                throw new AssertionError ("timed out waiting");
            try
            {
                Thread.sleep (20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError (e);
            }
            idle ();
        }
    }

    /** Goes back to Home, then taps the views with these ids in turn. */
    public static void open (MainActivity activity, int... ids)
    {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it pops every entry.
        activity.getSupportFragmentManager ().popBackStackImmediate (null, 1);
        idle ();
        for (int id : ids)
        {
            activity.findViewById (id).performClick ();
            idle ();
        }
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts (View view)
    {
        List<String> texts = new ArrayList<> ();
        // Only the view's own visibility counts, so a visible text inside a hidden group is still
        // listed.
        if (view instanceof TextView && view.getVisibility () == View.VISIBLE)
            texts.add (((TextView) view).getText ().toString ());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount (); i++)
                texts.addAll (texts (((ViewGroup) view).getChildAt (i)));
        return texts;
    }
}
