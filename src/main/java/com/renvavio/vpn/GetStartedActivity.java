/*
 * Shows an intro screen with a single start button. onCreate inflates the layout, finds the
 * button, opens the private "apptmp" preferences and then attaches the click handler, which needs
 * both the button and the preferences to be ready. A tap opens MainActivity, records the string
 * "false" under "started", and closes this screen.
 */
package com.renvavio.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GetStartedActivity extends AppCompatActivity {

    private SharedPreferences apptmp;
    private Button actionStartApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        initializeView();
        initializeStyle();
        initializeLogic();
    }

    private void initializeView() {
        actionStartApp = findViewById(R.id.actionStartApp);
    }

    private void initializeStyle() {

    }

    private void initializeLogic() {
        apptmp = getSharedPreferences("apptmp", Activity.MODE_PRIVATE);
        initializeClick();
    }

    private void initializeClick() {
        actionStartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the value is readable immediately even before it is saved.
                apptmp.edit().putString("started", "false").apply();
                // Finishing removes this screen from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
