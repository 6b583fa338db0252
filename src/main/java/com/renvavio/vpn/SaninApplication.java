/*
 * Installs a process-wide crash handler when the application starts. On any uncaught exception it
 * records version details, formats the exception into a short cause and a stack trace with
 * HTML-style markup, schedules DebugActivity to open with them, and ends the process. The public
 * static helpers work on the same static fields: collectDeviceInfo fills the two version strings
 * that getAppVersion formats, and getAppName reads the application label.
 */
package com.renvavio.vpn;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SaninApplication extends Application {

    /**
     * The handler that was the default before onCreate replaced it.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    public static String appVersionName = "";
    public static String appVersionCode = "";
    public static String getDeveloper = "©Developer";

    @Override
    public void onCreate() {
        // The previous default is captured before the new one is set, so the reference is not
        // lost.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                handleUncaughtException(thread, exception);
            }
        });
        super.onCreate();
    }

    // Schedules DebugActivity with the crash details, then kills the process.
    private void handleUncaughtException(Thread thread, Throwable exception) {
        // Refreshes appVersionName and appVersionCode, so the extra below reads, for example, "1.2
        // [12]".
        collectDeviceInfo(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("appversion", appVersionName + " [" + appVersionCode + "]");
        intent.putExtra("exception", getStackCause(exception));
        intent.putExtra("message", getStackTrace(exception));
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so a trigger time of 100 ms is already past
        // and the alarm fires as soon as the system can deliver it, which is after this process
        // has been killed.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 100, pendingIntent);
        Process.killProcess(Process.myPid());
        System.exit(1);
        uncaughtExceptionHandler.uncaughtException(thread, exception);
    }

    private String getStackCause(Throwable th) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Every printed trace is appended to the same writer, and after each step the text from
        // the first "at " onward is cut. The result is the header of the outermost exception, for
        // example "java.lang.IllegalStateException: boom" plus the whitespace before its first
        // frame. "UNKNOWN" is returned only for a null throwable.
        String cause = "UNKNOWN";
        while (th != null) {
            th.printStackTrace(printWriter);
            th = th.getCause();
            cause = stringWriter.toString().replaceAll("at (?s).*", "");
        }
        printWriter.close();
        return cause;
    }

    private String getStackTrace(Throwable th) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        while (th != null) {
            th.printStackTrace(printWriter);
            th = th.getCause();
        }
        // The greedy DOTALL match drops everything up to the last " at " in the combined text,
        // keeping only the final frame and what follows. Newlines then become <br> plus a dashed
        // rule, and each remaining "at " gains a coloured marker.
        String stacktrace = stringWriter.toString()
                .replaceAll("(?s).* at ", "")
                .replaceAll("\n", "<br>----------------------------------------------------");
        printWriter.close();
        return stacktrace.replaceAll("at ", "<br><font color=\"#FFC107\"><span style=\"text-size:25px\">\u25bc</span></font> ");
    }

    public static void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null"; a lookup failure sets both
                // fields to "unknown".
                appVersionName = pi.versionName == null ? "null" : pi.versionName;
                appVersionCode = pi.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            appVersionName = "unknown";
            appVersionCode = "unknown";
        }
    }

    public static String getAppVersion(Context context){
        collectDeviceInfo(context);
        // For example, versionName 1.0 and versionCode 3 give "V.1.0 [3]".
        return "V."+ appVersionName + " [" + appVersionCode + "]";
    }

    public static String getAppName(Context context){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "Unknown" when the package's ApplicationInfo cannot be found.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    }
}
