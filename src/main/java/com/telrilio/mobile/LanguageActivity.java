/*
 * Language picker that stores the chosen language code in the shared preferences and applies it as
 * the process default locale. On entry, onCreate checks whether both a language and the tutorial
 * flag are already stored. If so, it forwards to registration (no stored user id) or to the splash
 * screen (user id present). Each language button saves and applies its code, overrides the serif
 * font to match, and opens registration or the splash screen depending on a config constant.
 * Pressing back sets the tutorial flag without storing a language.
 */
package com.telrilio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.TypefaceLoader;

import java.util.Locale;

public class LanguageActivity extends Activity {

    Button englishButton;
    Button frenchButton;
    Button arabicButton;
    Button burmeseButton;
    TextView titleView;


    String selectedLanguage;
    private Locale locale;

    ImageView logoImage;

    String savedLanguage;


    /**
     * Saves the code before applying it. The new Configuration carries only the locale, and
     * updating the base context's resources makes later resource lookups in this activity use it,
     * for example "fr" selecting French strings where they exist.
     */
    public void setLanguage(String language) {

        // equalsIgnoreCase("") is true only for the empty string, so an empty code returns before
        // anything is saved or changed.
        if(language.equalsIgnoreCase(""))
            return;

        locale = new Locale(language);

        saveLanguage(language);

        Log.v("changeLang", language);

        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale=locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Returns "" when no language has been stored yet.
     */
    public String getSavedLanguage() {
        // Preferences from User
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        String language = prefs.getString(AppConfig.LANGUAGES_KEY, "");
        return  language;
    }



    public void saveLanguage(String language) {
        // Preferences from User
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // saving user preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConfig.LANGUAGES_KEY, language);
        // commit writes synchronously, so the code is stored before the buttons switch to the next
        // screen.
        editor.commit();
    }


    /**
     * Leaving with back stores the tutorial flag as "1" but no language, so the forwarding check
     * in onCreate still needs a saved language before it skips this screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Preferences from User
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // saving user preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConfig.TUTORIAL_FLAG_KEY, "1");

        //save the values in editor
        editor.commit();

        //finally finish activity
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);

        // Preferences from User
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // Preferences from User
        SharedPreferences userPrefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // Load current saved language
        savedLanguage = prefs.getString(AppConfig.LANGUAGES_KEY, "");

        String tutorial_flag = userPrefs.getString(AppConfig.TUTORIAL_FLAG_KEY, "");
        userPrefs.getString("phonenumb", "");
        String localUserId = userPrefs.getString("user", "");


        // Forwarding needs both values to be non-empty; for example, a saved "en" with an empty
        // tutorial flag keeps the picker on screen.
        if (!(savedLanguage.equals("")) && !(tutorial_flag.equals(""))) {

            // An empty user id means no account is stored locally, so the user goes to
            // registration; otherwise the user goes to the splash screen.
            if (localUserId.equals("")) {

                startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                // finish does not end onCreate, so the view lookups and listeners below still run
                // for this closing activity.
                finish();
                Log.v("RegistrationActivity", " " +savedLanguage);

            } else {

                startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                finish();
                Log.v("SplashScreenActivity", " " +savedLanguage);
            }
        }


        // Initialize components
        titleView = (TextView)findViewById(R.id.lang);
        logoImage = (ImageView)findViewById(R.id.imageView1);

        // Set language
        setLanguage(getSavedLanguage());

        // Button
        englishButton = (Button)findViewById(R.id.english);
        frenchButton = (Button)findViewById(R.id.french);
        arabicButton = (Button)findViewById(R.id.arabic);
        burmeseButton = (Button)findViewById(R.id.burmese);
        // remove burmese button visibility
        burmeseButton.setVisibility(View.GONE);

        // EnglishButton
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguage = "en";
                // setLanguage saves "en" and switches the default locale before the font override
                // and navigation, so the next screen starts with the new locale in place.
                setLanguage("en");

                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH,
                        AppConfig.FLAG_ENABLED
                );

                // STATUS_ON is a config constant, not the stored user id, so the destination here
                // does not depend on whether the user is already registered.
                if (AppConfig.STATUS_ON.equals("1")) {
                    startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                    finish();
                }


            }
        });

        // FrenchButton
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguage = "fr";
                setLanguage("fr");
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH,
                        AppConfig.FLAG_ENABLED
                );
                if (AppConfig.STATUS_ON.equals("1")) {
                    startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                    finish();
                }
            }
        });

        // ArabicButton
        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguage = "ar";
                setLanguage("ar");
                // Arabic uses the regular font path, matching the choice ApplicationClass makes at
                // startup for "ar".
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_REGULAR_PATH,
                        AppConfig.FLAG_ENABLED
                );
                if (AppConfig.STATUS_ON.equals("1")) {
                    startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                    finish();
                }


            }
        });

        // BurmeseButton
        burmeseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the other buttons, with the code "my" and the bold font; the button
                // is hidden above.
                selectedLanguage = "my";
                setLanguage("my");
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH,
                        AppConfig.FLAG_ENABLED
                );
                if (AppConfig.STATUS_ON.equals("1")) {
                    startActivity(new Intent(getBaseContext(), RegistrationActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(getBaseContext(), SplashScreenActivity.class));
                    finish();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the home/up item is handled: this activity finishes and MainActivity starts. Every
        // other item returns false so default handling can proceed.
        if (id == android.R.id.home) {

            finish();
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }

        return false;
    }


    /* Refresh the title of the application */
    private void refreshTitle() {
        // Reads the string resource at call time, so it reflects the locale last applied by
        // setLanguage.
        titleView.setText(R.string.language);
    }
}
