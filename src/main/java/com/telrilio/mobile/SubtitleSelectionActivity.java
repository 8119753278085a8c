/*
 * Lets the user choose a subtitle option and saves it as a string under
 * AppConfig.SUBTITLE_PREF_KEY in the shared preferences. The possible values are "none", "arabic",
 * "english", "french" and "default". Each row's button commits its value, shows only its own check
 * image and closes the screen. On opening, the saved value decides which check image is visible,
 * and a missing or unrecognised value is rewritten as "default". The toolbar's back arrow returns
 * through onBackPressed.
 */
package com.telrilio.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;

public class SubtitleSelectionActivity extends AppCompatActivity {

    SharedPreferences preferences;
    LinearLayout noSubtitleLayout,arabicSubtitleLayout,englishSubtitleLayout,frenchSubtitleLayout,defaultSubtitleLayout;
    Button noSubtitleButton,arabicSubtitleButton,englishSubtitleButton,frenchSubtitleButton,defaultSubtitleButton;
    ImageView noSubtitleImage,arabicSubtitleImage,englishSubtitleImage,frenchSubtitleImage,defaultSubtitleImage;
    /**
     * currentSubtitle holds the value saved when the screen opened; selectedSubtitle holds the
     * value this screen last wrote.
     */
    String currentSubtitle,selectedSubtitle="";
    String serverUrl ="";

    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subtitle_selection_activity);

        String title = getResources().getString(R.string.select_caption);

        // ini
        preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
        // Returns "" when nothing is saved yet, which falls into the final else branch below and
        // is stored as "default".
        currentSubtitle = preferences.getString(AppConfig.SUBTITLE_PREF_KEY,"");
        serverUrl = preferences.getString(AppConfig.LANGUAGES_KEY,"");
        // end: ini

        // -- layouts
        noSubtitleLayout = findViewById(R.id.no_subtitle_linearlayout);
        defaultSubtitleLayout =findViewById(R.id.default_subtitle_linearlayout);
        arabicSubtitleLayout = findViewById(R.id.arabic_subtitle_linearlayout);
        englishSubtitleLayout = findViewById(R.id.english_subtitle_linearlayout);
        frenchSubtitleLayout = findViewById(R.id.french_subtitle_linearlayout);

        // The French row is hidden and takes no space, but its button and listener are still wired
        // up below.
        frenchSubtitleLayout.setVisibility(View.GONE);

        // end: -- layouts


        // -- buttons
        noSubtitleButton = findViewById(R.id.no_subtitle);
        arabicSubtitleButton = findViewById(R.id.arabic_subtitle_button);
        englishSubtitleButton = findViewById(R.id.english_subtitle_button);
        frenchSubtitleButton = findViewById(R.id.french_subtitle_button);
        defaultSubtitleButton = findViewById(R.id.default_subtitle_button);
        // end: -- buttons

        // -- images
        noSubtitleImage = findViewById(R.id.no_subtitle_image);
        arabicSubtitleImage = findViewById(R.id.arabic_subtitle_image);
        englishSubtitleImage = findViewById(R.id.english_subtitle_image);
        frenchSubtitleImage = findViewById(R.id.french_subtitle_image);
        frenchSubtitleImage = findViewById(R.id.french_subtitle_image);
        defaultSubtitleImage = findViewById(R.id.default_subtitle_image);
        // end: -- images

        // -- Toolbar settings
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom toolbar_title TextView shows the
        // caption text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If onBackPressed throws, the screen is closed directly with finish instead.
                try {
                    onBackPressed();
                }catch (Exception e){

                    finish();
                    Log.v("Toolbar EX", ""+e.getMessage());


                }
            }
        });
        // end: -- Toolbar settings
        noSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored strings must match the literals compared below exactly, or a saved
                // choice will not be recognised on the next opening.
                selectedSubtitle = "none";
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
                // commit writes synchronously, so the choice is stored before the screen closes.
                editor.commit();
                // The check images are updated just before finish, so the change is visible only
                // briefly.
                noSubtitleImage.setVisibility(View.VISIBLE);

                arabicSubtitleImage.setVisibility(View.GONE);
                englishSubtitleImage.setVisibility(View.GONE);
                frenchSubtitleImage.setVisibility(View.GONE);
                defaultSubtitleImage.setVisibility(View.GONE);

                finish();
            }
        });

        // Same sequence as the "none" button: store the value, show only this row's check image,
        // then close.
        arabicSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubtitle = "arabic";
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
                editor.commit();
                noSubtitleImage.setVisibility(View.GONE);

                arabicSubtitleImage.setVisibility(View.VISIBLE);
                englishSubtitleImage.setVisibility(View.GONE);
                frenchSubtitleImage.setVisibility(View.GONE);
                defaultSubtitleImage.setVisibility(View.GONE);

                finish();
            }
        });

        englishSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubtitle = "english";
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
                editor.commit();
                noSubtitleImage.setVisibility(View.GONE);

                arabicSubtitleImage.setVisibility(View.GONE);
                englishSubtitleImage.setVisibility(View.VISIBLE);
                frenchSubtitleImage.setVisibility(View.GONE);
                defaultSubtitleImage.setVisibility(View.GONE);

                finish();
            }
        });

        frenchSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubtitle = "french";
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
                editor.commit();
                noSubtitleImage.setVisibility(View.GONE);

                arabicSubtitleImage.setVisibility(View.GONE);
                englishSubtitleImage.setVisibility(View.GONE);
                frenchSubtitleImage.setVisibility(View.VISIBLE);
                defaultSubtitleImage.setVisibility(View.GONE);

                finish();
            }
        });

        // Choosing default stores "default", the same value written when no valid choice is saved.
        defaultSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubtitle = "default";
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
                editor.commit();
                noSubtitleImage.setVisibility(View.GONE);

                arabicSubtitleImage.setVisibility(View.GONE);
                englishSubtitleImage.setVisibility(View.GONE);
                frenchSubtitleImage.setVisibility(View.GONE);
                defaultSubtitleImage.setVisibility(View.VISIBLE);

                finish();

            }
        });


        // -- get current selected subtitle
        if (currentSubtitle.equals("none")){
            noSubtitleImage.setVisibility(View.VISIBLE);
            arabicSubtitleImage.setVisibility(View.GONE);
            englishSubtitleImage.setVisibility(View.GONE);
            frenchSubtitleImage.setVisibility(View.GONE);
            defaultSubtitleImage.setVisibility(View.GONE);
        }else if (currentSubtitle.equals("arabic")){
            noSubtitleImage.setVisibility(View.GONE);
            arabicSubtitleImage.setVisibility(View.VISIBLE);
            englishSubtitleImage.setVisibility(View.GONE);
            frenchSubtitleImage.setVisibility(View.GONE);
            defaultSubtitleImage.setVisibility(View.GONE);
        }else if (currentSubtitle.equals("english")){
            noSubtitleImage.setVisibility(View.GONE);
            arabicSubtitleImage.setVisibility(View.GONE);
            englishSubtitleImage.setVisibility(View.VISIBLE);
            frenchSubtitleImage.setVisibility(View.GONE);
            defaultSubtitleImage.setVisibility(View.GONE);
        }else if (currentSubtitle.equals("french")){
            noSubtitleImage.setVisibility(View.GONE);
            arabicSubtitleImage.setVisibility(View.GONE);
            englishSubtitleImage.setVisibility(View.GONE);
            frenchSubtitleImage.setVisibility(View.VISIBLE);
            defaultSubtitleImage.setVisibility(View.GONE);
        }else{
            // Writing happens during onCreate, so simply opening this screen with no valid saved
            // value changes the stored preference.
            selectedSubtitle = "default";
            SharedPreferences.Editor editor =preferences.edit();
            editor.putString(AppConfig.SUBTITLE_PREF_KEY, selectedSubtitle);
            editor.commit();
            noSubtitleImage.setVisibility(View.GONE);

            arabicSubtitleImage.setVisibility(View.GONE);
            englishSubtitleImage.setVisibility(View.GONE);
            frenchSubtitleImage.setVisibility(View.GONE);
            defaultSubtitleImage.setVisibility(View.VISIBLE);
        }
        // -- end: get current selected subtitle

    }
}
