package media.music.audio.mp3.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android would, and prints what its first screen shows.
 * Run with: mvn -B -ntp test -Dtest=RunApp
 */
@RunWith (RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run () throws Exception
    {
        MainActivity activity = Harness.startApp ();
        System.out.println ("Header: " + Harness.texts (activity.getActionBar ().getCustomView ()));
        System.out.println ("Screen: " + Harness.texts (activity.findViewById (R.id.main_frame_container)));
    }
}
