/*
 * Tests the application's crash path. An exception escaping a thread leads to an alarm whose
 * intent opens DebugActivity with the exception line and the whole trace. That screen then shows
 * the version, the cause and the trace as text. The DyingProcess shadow is registered for the
 * class through Config. A second test reads the version and label helpers.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaninApplicationTest.DyingProcess.class)
public class SaninApplicationTest {

    /** Ends the crashed thread where the process would die, so that System.exit is not reached. */
    @Implements(android.os.Process.class)
    public static class DyingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Thrown on the crashing thread, which ends there.
            throw new IllegalStateException("process killed");
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void anUncaughtExceptionSchedulesTheCrashScreen() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom", new IOException("disk full"));
        });
        thread.start();
        // join returns once the uncaught exception has been handled on that thread.
        thread.join();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Firing the earliest scheduled alarm sends its intent, which Robolectric records as a
        // started activity.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());

        // The "exception" extra holds the top exception's text, and the "message" extra holds the
        // trace with its causes.
        String cause = intent.getStringExtra("exception");
        String trace = intent.getStringExtra("message");
        assertEquals("java.lang.IllegalStateException: boom", cause.trim());
        assertTrue(trace, trace.contains("SaninApplicationTest") && trace.contains("Caused by: java.io.IOException: disk full"));
        assertTrue(trace, trace.contains("<br>") && trace.contains("\u25bc") && !trace.contains("\n"));

        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        assertEquals("2.0 [4]", ((TextView) screen.findViewById(R.id.captionapp_version)).getText().toString());
        assertEquals(cause, ((TextView) screen.findViewById(R.id.captionapp_cause)).getText().toString());
        String shown = ((TextView) screen.findViewById(R.id.captionapp_stacktrace)).getText().toString();
        assertTrue(shown, shown.contains("SaninApplicationTest") && shown.contains("disk full"));
        // The screen renders the <br> markup as line breaks instead of showing it.
        assertFalse(shown, shown.contains("<br>"));
    }

    @Test
    public void appInfoGivesVersionAndLabel() {
        // The version helper adds a "V." prefix that the crash screen's version line does not
        // have.
        assertEquals("V.2.0 [4]", SaninApplication.getAppVersion(application));
        assertEquals("Renvavio VPN", SaninApplication.getAppName(application));
    }
}
