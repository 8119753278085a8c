package com.telrilio.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telrilio.classes.AppConfig;

/**
 * First-run introduction. Its start button marks the tutorial as seen and opens the language
 * choice, which forwards to registration or the splash screen. When the tutorial flag is already
 * saved, as after logging out or releasing the active device, it forwards at once.
 */
public class Tutorial extends AppCompatActivity {

    SharedPreferences prefs;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // Only the exact value "1" skips the tutorial; a missing key reads as "" and shows it.
        if (prefs.getString(AppConfig.TUTORIAL_FLAG_KEY, "").equals("1")) {
            openLanguageChoice();
            return;
        }

        setContentView(R.layout.screen_tutorial);

        startButton = (Button) findViewById(R.id.tutorial_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.TUTORIAL_FLAG_KEY, "1");
                // commit writes synchronously, so the flag is stored before the next screen opens
                // and a relaunch skips the tutorial.
                editor.commit();
                openLanguageChoice();
            }
        });
    }

    void openLanguageChoice() {
        startActivity(new Intent(this, LanguageActivity.class));
        // Finishing removes the tutorial from the back stack, so back from the language choice
        // does not return here.
        finish();
    }
}
