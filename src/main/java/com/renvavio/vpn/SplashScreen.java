/*
 * Shows a splash layout for about one second and then opens the next screen. onCreate binds the
 * views, sets a fixed progress value and schedules a one-shot Timer task; when it fires, the task
 * switches to the UI thread and reads the "started" entry of the "apptmp" preferences to choose
 * between MainActivity and GetStartedActivity, finishing the splash either way.
 */
package com.renvavio.vpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {



    private ImageView ico_splash;
    private TextView info_splash;
    private ProgressBar progressbar;
    private TextView title_splash;


    /**
     * Created with the activity, so each splash instance has its own timer thread.
     */
    private Timer splashTimer = new Timer();


    private TimerTask splashTimerTask;

    private SharedPreferences apptmp;




    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.splash_screen);
        initialize();
        initializeLogic();
    }

    private void initialize() {
        ico_splash = findViewById(R.id.ico_splash);
        title_splash = findViewById(R.id.title_splash);
        progressbar = findViewById(R.id.progressbar);
        info_splash = findViewById(R.id.info_splash);
    }

    private void initializeLogic() {
        _Design_Style();


    }



    private void _Design_Style() {

        // This must be assigned before scheduleNextScreen schedules the task that reads it.
        apptmp =  getSharedPreferences("apptmp", MODE_PRIVATE);
        // The bar is set to 80 of 100 once and never advanced, so it shows fixed progress rather
        // than real loading.
        progressbar.setProgress(80);
        progressbar.setMax(100);
        scheduleNextScreen();
    }


    private void scheduleNextScreen() {
        splashTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so starting the next activity and
                // finishing are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact text "false" leads to MainActivity; a missing entry reads
                        // as "" and, like any other value, leads to GetStartedActivity.
                        if (apptmp.getString("started", "").equals("false")) {
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(getApplicationContext(), GetStartedActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        };
        splashTimer.schedule(splashTimerTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread, and with it a task still pending when the screen is left.
        splashTimer.cancel();
        super.onDestroy();
    }

}
