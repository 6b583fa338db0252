/*
 * Checks the launch flow. The splash opens GetStartedActivity unless the "apptmp" preference
 * "started" holds "false", and in that case it opens MainActivity. The get-started button stores
 * that value, opens MainActivity and finishes.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Robolectric resets application state between tests, so this preference starts empty in each
     * test.
     */
    private final SharedPreferences apptmp = RuntimeEnvironment.getApplication().getSharedPreferences("apptmp", 0);

    private String nextAfterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // waitFor runs the main looper until the splash finishes, and only then is the intent it
        // started read.
        AppHost.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensGetStartedOnFirstRun() {
        assertEquals(GetStartedActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void splashOpensMainOnceStarted() {
        // Stores the same value that the get-started button writes.
        apptmp.edit().putString("started", "false").commit();
        assertEquals(MainActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void getStartedOpensMainStoresStartedAndCloses() {
        Activity activity = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        activity.findViewById(R.id.actionStartApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", apptmp.getString("started", ""));
        assertTrue(activity.isFinishing());
    }
}
