/*
 * Shows a crash report screen built from three string extras on the launching Intent: the
 * exception, a message and the app version. onCreate inflates the debug layout, then initialize
 * looks up the caption views and initializeLogic colours the status bar and copies the extras into
 * them. That order matters, because the caption fields stay null until initialize has run. The
 * message is rendered as HTML, while the other two values are shown as plain text.
 */
package com.renvavio.vpn;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DebugActivity extends AppCompatActivity {

    private String exception = "";
    private String message = "";
    private String appVersion = "";

    private ArrayList<HashMap<String, Object>> DebugLM = new ArrayList<>();


    private LinearLayout content;
    private LinearLayout toolbar;
    private ScrollView vscroll;
    private TextView textview1;
    private LinearLayout baseappinfo;
    private TextView titleapp_version;
    private TextView captionapp_version;
    private TextView captionapp_cause;
    private TextView titleapp_cause;
    private TextView captionapp_stacktrace;
    private TextView titleapp_stacktrace;
    private Intent hh = new Intent();


    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.debug);
        initialize(_savedInstanceState);
        initializeLogic();
    }

    /**
     * Only the views that initializeLogic writes to, plus a few others, are looked up here; fields
     * not assigned here stay null.
     */
    private void initialize(Bundle _savedInstanceState) {
        content = findViewById(R.id.content);
        toolbar = findViewById(R.id.toolbar);
        vscroll = findViewById(R.id.vscroll);
        textview1 = findViewById(R.id.textview1);
        titleapp_version = findViewById(R.id.titleapp_version);
        captionapp_version = findViewById(R.id.captionapp_version);
        captionapp_cause = findViewById(R.id.captionapp_cause);
        captionapp_stacktrace = findViewById(R.id.captionapp_stacktrace);
    }

    private void initializeLogic() {
        // colour the status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            // The translucent-status flag is cleared and the system-bar-background flag added so
            // that the colour set next is actually drawn behind the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xf1010101); }
        // Each getStringExtra call returns null when the launching Intent did not supply that key.
        exception = getIntent().getStringExtra("exception");
        message = getIntent().getStringExtra("message");
        appVersion = getIntent().getStringExtra("appversion");
        vscroll.setVerticalScrollBarEnabled(false);
        captionapp_version.setText(appVersion);
        captionapp_cause.setText(exception);
        // The message is parsed as HTML, so markup such as line-break tags in it is rendered
        // rather than shown as literal text.
        captionapp_stacktrace.setText(Html.fromHtml(message));

    }



    /**
     * Shows a short toast through the application context, so it does not depend on this activity
     * staying alive.
     */
    @Deprecated
    public void showMessage(String _s) {
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }


}
