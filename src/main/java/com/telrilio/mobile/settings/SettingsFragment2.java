/*
 * Shows and edits account settings inside MainActivity: a notification switch, a choice among four
 * interface languages, and buttons for devices, sharing the app, and two hidden pages.
 * onCreateView binds the views and paints the switch from the notification flag cached in
 * SharedPreferences. When online, it also asks the server for the current settings through
 * UserSettingsTask. Each request names a method constant, and the task reports back to onResult
 * with that constant, a status code and the response body; onResult then updates the cache, the
 * switch or the language. A confirmed language change switches the resource locale and restarts
 * MainActivity.
 */
package com.telrilio.mobile.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.TypefaceLoader;
import com.telrilio.mobile.BitrateSelectionActivity;
import com.telrilio.mobile.DeviceManagmentActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.SubtitleSelectionActivity;
import com.telrilio.servercalls.RefreshListener;
import com.telrilio.servercalls.UserSettingsTask;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the RefreshListener for every UserSettingsTask it starts, passing itself as the
 * callback, so onResult receives the replies for GET_SETTINGS, NOTIFICATION_TOGGLE and
 * LANGUAGE_CHANGING requests and tells them apart by method name.
 */
public class SettingsFragment2 extends androidx.fragment.app.Fragment implements RefreshListener {
    /**
     * Private app preferences opened in onCreateView; onResult writes server values back into
     * them, so a reply must not arrive before onCreateView has run.
     */
    SharedPreferences preferences;

    TextView languageLabel ;
    TextView infoText;

    Button englishButton;
    Button arabicButton;
    Button frenchButton;
    Button burmeseButton;
    ImageView englishImage;
    ImageView frenchImage;
    ImageView arabicImage;
    ImageView burmeseImage;

    ImageView logoImage;


    RadioButton languageRadio1,languageRadio2,languageRadio3,languageRadio4;
    RadioGroup languageRadioGroup;
    Button devicesButton,bitrateButton,subtitleButton,shareButton;
    SwitchCompat notificationSwitch;
    String appVersion;
    /**
     * currentLanguage is read from preferences once in onCreateView. selectedLanguage is set by a
     * language button just before its request and read again in onResult. notificationFlag holds
     * the cached flag, where only "1" means enabled.
     */
    String currentLanguage,selectedLanguage,notificationFlag;
    private Locale locale;

    /**
     * Builds a ColorStateList with two entries for the enabled state and applies it as the radio
     * button tint. On Lollipop and later it uses setButtonTintList; older versions wrap the
     * AppCompat radio drawable so DrawableCompat can tint it, then set it as the button drawable.
     */
    public static void tintRadioButton(@NonNull RadioButton radioButton, @ColorInt int color) {
        int[][] states = new int[][]{ new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled} };
        int[] colors = new int[]{ R.color.white, R.color.white };
        final ColorStateList colorStateList = new ColorStateList(states, colors);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { radioButton.setButtonTintList(colorStateList); } else { Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(radioButton.getContext(), R.drawable.abc_btn_radio_material)); DrawableCompat.setTintList(drawable, colorStateList); radioButton.setButtonDrawable(drawable); } }


    /**
     * Re-reads the visible strings from resources after applyLanguage has changed the locale, so
     * the label, devices button, toolbar title and version footer show the new language without
     * re-inflating the view. It casts the host to MainActivity, so the fragment must be attached
     * to one.
     */
    private void refreshTexts() {
        languageLabel.setText(R.string.language);
        devicesButton.setText(R.string.devices);
        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.settings)); infoText.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+getResources().getString(R.string.web_link));

    }

    @Override
    public void onResult(String methodName, int statusCode, String responseString) {

        // Every branch parses the JSON body only on status 200 with a non-empty body; a 200 with
        // an empty body changes nothing on screen or in the cache.
        if(methodName.equals(UserSettingsTask.GET_SETTINGS)){
            try{
                if(statusCode==200){
                    if(!responseString.equals("")){
                        JSONObject Jobject = new JSONObject(responseString);
                        // The value is unused, but getString throws JSONException when the key is
                        // absent, which jumps to the catch below and leaves the switch and cache
                        // untouched.
                        Jobject.getString("language");
                         String   notification = Jobject.getString("notification_flag");
                        // Only the exact string "1" counts as enabled; "0", an empty string or any
                        // other value leaves the switch off with a red track.
                        if(notification.equals("1")){
                            // The listener is detached while the server value is shown, so
                            // setChecked does not send a NOTIFICATION_TOGGLE request straight back
                            // to the server; it is reattached right after so later user taps still
                            // reach the server.
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(true);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                            // API 29 (Q) and later tint through BlendModeColorFilter; earlier
                            // versions use the PorterDuff overload of setColorFilter.
                            if(Build.VERSION.SDK_INT >= 29){
                                tintSwitchGreenQ();
                            }
                            else{
                                tintSwitchGreen();
                            }
                        }
                        else{
                            notificationSwitch.setOnCheckedChangeListener(null);
                            notificationSwitch.setChecked(false);
                            notificationSwitch.setOnCheckedChangeListener(notificationListener);
                            if(Build.VERSION.SDK_INT >= 29){
                                tintSwitchRedQ();
                            }
                            else{
                                tintSwitchRed();
                            }

                        }
                        // commit writes synchronously and returns only once the flag is stored, so
                        // later reads of NOTIFICATION_PREF_KEY see the server value.
                        SharedPreferences.Editor pref_editor = preferences.edit();
                        pref_editor.putString(AppConfig.NOTIFICATION_PREF_KEY,notification);
                        pref_editor.commit();
                        Log.v("preffff1",""+ notificationFlag);



                    }



                }

                else{
                    // set the switch from the cached flag without firing the listener
                    notificationSwitch.setOnCheckedChangeListener(null);
                    // Shows the cached flag with the listener detached, so setting it does not
                    // send another request.
                    notificationSwitch.setChecked("1".equals(notificationFlag));
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);
                    // Status mapping shared by all three branches: 401 opens the registration
                    // redirect dialog, 203 restarts at the splash screen, 500 and 400 report a
                    // server issue, and any other code asks the user to connect.
                    if(statusCode==401){
                        AppUtils.showRegistrationRedirectDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    }
                    else if(statusCode==203){
                        AppUtils.restartToSplash(getActivity());
                    }
                    else if(statusCode==500){
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    }
                    else if(statusCode==400){
                        AppUtils.showPurchaseConfirmation(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    }
                    else{
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                    }

                }
            }catch (Exception e) {
                // A parse or UI exception is only logged, so the screen stays in whatever state it
                // had reached when the exception was thrown.
                Log.v("Exception",e.getMessage());
            }

        }

        else if(methodName.equals(UserSettingsTask.NOTIFICATION_TOGGLE)){
            try{
                // On success only the cache is updated. The switch already shows the user's
                // choice, because the listener set and tinted it before sending the request.
                if(statusCode==200){
                    if(!responseString.equals("")){
                        JSONObject Jobject = new JSONObject(responseString);
                        Jobject.getString("language");
                        String   notification = Jobject.getString("notification_flag");
                        SharedPreferences.Editor pref_editor = preferences.edit();
                        pref_editor.putString(AppConfig.NOTIFICATION_PREF_KEY,notification);
                        pref_editor.commit();


                    }

                }

                else{
                    // revert the switch without firing the listener
                    notificationSwitch.setOnCheckedChangeListener(null);
                    // The failed request was started by a user tap, so flipping the current state
                    // restores the value shown before that tap. For example, a tap from off to on
                    // that fails brings the switch back to off without sending another request.
                    notificationSwitch.setChecked(!notificationSwitch.isChecked());
                    notificationSwitch.setOnCheckedChangeListener(notificationListener);
                    // Same status handling as the GET_SETTINGS branch, applied after the switch
                    // has been reverted.
                    if(statusCode==401){
                        AppUtils.showRegistrationRedirectDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    }
                    else if(statusCode==203){
                        AppUtils.restartToSplash(getActivity());
                    }
                    else if(statusCode==500){
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    }
                    else if(statusCode==400){
                        AppUtils.showPurchaseConfirmation(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    }
                    else{
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                    }


                }
            }catch (Exception e) {
                Log.v("Exception",e.getMessage());
            }

        }


        else if(methodName.equals(UserSettingsTask.LANGUAGE_CHANGING)){
            try{
                if(statusCode==200){
                    if(!responseString.equals("")){
                        JSONObject Jobject = new JSONObject(responseString);
                        // Here the language value matters and is stored under LANGUAGES_KEY; the
                        // notification flag is read only so that a missing key aborts the branch
                        // through the catch.
                        String  language = Jobject.getString("language");
                        Jobject.getString("notification_flag");
                        SharedPreferences.Editor pref_editor = preferences.edit();
                        pref_editor.putString(AppConfig.LANGUAGES_KEY,language);
                        pref_editor.commit();
                        // Shows the check mark beside the language the server confirmed; a code
                        // other than these four leaves every mark as it was.
                        if(language.equals("en")){
                            englishImage.setVisibility(View.VISIBLE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.GONE);
                            burmeseImage.setVisibility(View.GONE);
                        }
                        else if(language.equals("ar")){
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.VISIBLE);
                            frenchImage.setVisibility(View.GONE);
                            burmeseImage.setVisibility(View.GONE);
                        }

                        else if(language.equals("fr")){
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.VISIBLE);
                            burmeseImage.setVisibility(View.GONE);
                        }
                        else if(language.equals("my")){
                            englishImage.setVisibility(View.GONE);
                            arabicImage.setVisibility(View.GONE);
                            frenchImage.setVisibility(View.GONE);
                            burmeseImage.setVisibility(View.VISIBLE);
                        }

                        // The locale applied is the one the user clicked (selectedLanguage), not
                        // the value parsed from the response.
                        applyLanguage(selectedLanguage);



                        // After the locale change the bold font is overridden again and the drawer
                        // is rebuilt. MainActivity is then started afresh with an extra the new
                        // instance can check, and the current activity is finished, so the
                        // old-language screen is not left on the back stack.
                        TypefaceLoader.overrideFont(getActivity(), "SERIF", AppConfig.FONT_BOLD_PATH, AppConfig.FLAG_ENABLED);
                        ((MainActivity)getActivity()).refreshNavigationDrawer();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");
                        startActivity(intent);
                        getActivity().finish();



                    }

                }

                else if(statusCode==401){
                    AppUtils.showRegistrationRedirectDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }
                else if(statusCode==203){
                    AppUtils.restartToSplash(getActivity());
                }
                else if(statusCode==500){
                    AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else if(statusCode==400){
                    AppUtils.showPurchaseConfirmation(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else{
                    AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }catch (Exception e) {
                Log.v("Exception",e.getMessage());
            }

        }




    }
    /**
     * Fires on each change of the switch once onCreateView has attached it. With no network it
     * reverts the switch and shows the Wi-Fi dialog. Otherwise it sends "1" for on or "0" for off
     * and tints the track at once, before the server answers.
     */
    CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!AppUtils.isNetworkConnected(getActivity())) {
                // CompoundButton does not call the listener again while it is already dispatching
                // a change, so this revert does not loop back into this method.
                notificationSwitch.setChecked(!isChecked);
                AppUtils.showWifiFirstAccessDialog(getActivity());
            } else {
                if (isChecked) {
                    // The only task argument is the new flag as a string; onResult receives the
                    // server's stored value in notification_flag.
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.NOTIFICATION_TOGGLE).execute("1");
                    if (Build.VERSION.SDK_INT >= 29) {
                        tintSwitchGreenQ();
                    } else {
                        tintSwitchGreen();
                    }
                } else {
                    new UserSettingsTask(getActivity(), SettingsFragment2.this, UserSettingsTask.NOTIFICATION_TOGGLE).execute("0");
                    if (Build.VERSION.SDK_INT >= 29) {
                        tintSwitchRedQ();
                    } else {
                        tintSwitchRed();
                    }
                }
            }

        }
    };

    /**
     * Replaces the locale in the resource configuration and pushes it with updateConfiguration, so
     * later getString calls return translated text. The code is lowercased first; for example "FR"
     * becomes Locale("fr"). It ends by calling refreshTexts, so the views must already be bound.
     */
    public void applyLanguage(String language) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLocale exists from API 17; older versions assign the public locale field
            // directly.
            conf.setLocale(new Locale(language.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(language.toLowerCase());
        }
        // The current display metrics are passed back unchanged; only the locale in the
        // configuration differs.
        resources.updateConfiguration(conf, dm);
        refreshTexts();
    }


    /**
     * An empty theme name returns early and stores nothing; any other value is passed to
     * saveTheme.
     */
    public void applyTheme(String theme) {
        if (theme.equalsIgnoreCase("")) return;
        saveTheme(theme);

        Log.v("changeTheme","1");

    }

    /**
     * Stores the language code under LANGUAGES_KEY, the key onCreateView reads into
     * currentLanguage, in the same private preferences file; commit writes it synchronously.
     */
    public void saveLanguage(String language) {
        SharedPreferences settings = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AppConfig.LANGUAGES_KEY, language);
        editor.commit();
    }


    /**
     * Stores the theme name under MOBILE_BLUE_KEY in the same private file, committing
     * synchronously before logging it.
     */
    public void saveTheme(String theme) {
        SharedPreferences settings = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AppConfig.MOBILE_BLUE_KEY, theme);
        editor.commit();
        Log.v("saveTheme", "Theme saved: " + theme);


    }

    @TargetApi(23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_info_new,container,false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
        ((MainActivity)getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, getActivity().MODE_PRIVATE);
        // Defaults to an empty string, so the footer shows the label and colon with nothing after
        // it when no version is stored.
        appVersion = preferences.getString("device_appversion", "");



        languageLabel = (TextView)view.findViewById(R.id.lang);
        languageLabel.setText(getResources().getString(R.string.language));
        logoImage = (ImageView)view.findViewById(R.id.imageView1);
        englishButton = (Button)view.findViewById(R.id.english);
        arabicButton = (Button)view.findViewById(R.id.arabic);
        frenchButton = (Button)view.findViewById(R.id.french);
        burmeseButton = (Button)view.findViewById(R.id.burmese);
        shareButton = (Button)view.findViewById(R.id.share_app);
        englishImage = (ImageView)view.findViewById(R.id.english_image);
        frenchImage = (ImageView)view.findViewById(R.id.french_image);
        arabicImage = (ImageView)view.findViewById(R.id.arabic_image);
        burmeseImage = (ImageView)view.findViewById(R.id.burmese_image);
        // Empty when no language is stored yet; the visibility block at the end of this method
        // then falls back to the English mark.
        currentLanguage = preferences.getString(AppConfig.LANGUAGES_KEY, "");

        infoText = (TextView)view.findViewById(R.id.info);
        infoText.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+getResources().getString(R.string.web_link));
        // Linkify scans the footer, including the web_link string, and turns any web URL it finds
        // into a tappable link.
        Linkify.addLinks(infoText, Linkify.WEB_URLS);
        devicesButton = (Button)view.findViewById(R.id.mydevices);
        bitrateButton = (Button)view.findViewById(R.id.select_bitrate);
        subtitleButton = (Button)view.findViewById(R.id.select_subtitle);

        // The bitrate and subtitle entries are hidden, so the click listeners set on them below
        // only matter if this visibility is changed.
        bitrateButton.setVisibility(View.GONE);
        subtitleButton.setVisibility(View.GONE);
        devicesButton.setText(getResources().getString(R.string.devices));

        notificationFlag = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");
        notificationSwitch = (SwitchCompat)view.findViewById(R.id.notification_switch);
        // Offline, the cached flag alone decides both the checked state and the colour. Online,
        // only the colour comes from the cache, and the checked state waits for the GET_SETTINGS
        // reply, which sets both.
        if(!AppUtils.isNetworkConnected(getActivity())){

            notificationFlag = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");
            if(notificationFlag.equals("1")){

                notificationSwitch.setChecked(true);
                if(Build.VERSION.SDK_INT >= 29){
                    tintSwitchGreenQ();
                }
                else{
                    tintSwitchGreen();
                }
            }
            else{
                notificationSwitch.setChecked(false);
                if(Build.VERSION.SDK_INT >= 29){
                    tintSwitchRedQ();
                }
                else{
                    tintSwitchRed();
                }
            }
        }
        else{
            if(notificationFlag.equals("1")){

                if(Build.VERSION.SDK_INT >= 29){
                    tintSwitchGreenQ();
                }
                else{
                    tintSwitchGreen();
                }
            }
            else{
                if(Build.VERSION.SDK_INT >= 29){
                    tintSwitchRedQ();
                }
                else{
                    tintSwitchRed();
                }
            }
            // The request starts before the listener is attached; onResult detaches the listener
            // anyway while it applies the reply.
            new UserSettingsTask(getActivity(),this,UserSettingsTask.GET_SETTINGS).execute();
        }
        // Attached only after the initial setChecked, so showing the cached state on open never
        // sends a toggle request.
        notificationSwitch.setOnCheckedChangeListener(notificationListener);

        devicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation button checks connectivity first and shows the Wi-Fi dialog
                // instead of opening its screen when offline.
                if(AppUtils.isNetworkConnected(getActivity()))
                {
                    Intent intent = new Intent(getActivity(), DeviceManagmentActivity.class);

                    startActivity(intent);
                }
                else{
                    AppUtils.showWifiFirstAccessDialog(getActivity());
                }


            }
        });
        bitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(getActivity()))
                {
                    Intent intent = new Intent(getActivity(), BitrateSelectionActivity.class);

                    startActivity(intent);
                }
                else{
                    AppUtils.showWifiFirstAccessDialog(getActivity());
                }


            }
        });
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(getActivity()))
                {
                    Intent intent = new Intent(getActivity(), SubtitleSelectionActivity.class);

                    startActivity(intent);
                }
                else{
                    AppUtils.showWifiFirstAccessDialog(getActivity());
                }


            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is just the download URL from AppConfig. The chooser lets the
                // user pick the target app and uses the share_app string as its title.
                String textToShare    = "";
        textToShare=textToShare+AppConfig.APK_DOWNLOAD_URL;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
            }
        });


         englishButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Tapping the language already stored does nothing. Any other language sets
                 // selectedLanguage and sends the change request, and the screen changes only when
                 // onResult reports success. currentLanguage is not updated here; the restart
                 // after success reloads it from preferences.
                 if(currentLanguage.equals("en")){

                 }
                 else{
                     selectedLanguage = "en";
                     new UserSettingsTask(getActivity(),SettingsFragment2.this,UserSettingsTask.LANGUAGE_CHANGING).execute(selectedLanguage);
                 }

             }
         });
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentLanguage.equals("fr")){

                }
                else{
                    selectedLanguage = "fr";
                    new UserSettingsTask(getActivity(),SettingsFragment2.this,UserSettingsTask.LANGUAGE_CHANGING).execute(selectedLanguage);
                }


            }
        });
        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentLanguage.equals("ar")){

                }
                else{
                    selectedLanguage = "ar";
                    new UserSettingsTask(getActivity(),SettingsFragment2.this,UserSettingsTask.LANGUAGE_CHANGING).execute(selectedLanguage);
                }


            }
        });
        burmeseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentLanguage.equals("my")){

                }
                else{
                    selectedLanguage = "my";
                    new UserSettingsTask(getActivity(),SettingsFragment2.this,UserSettingsTask.LANGUAGE_CHANGING).execute(selectedLanguage);
                }


            }
        });



        // Marks the stored language; an empty or unknown code falls through to the English mark in
        // the final branch.
        if(currentLanguage.equals("en")){
            englishImage.setVisibility(View.VISIBLE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            burmeseImage.setVisibility(View.GONE);
        }
        else if(currentLanguage.equals("fr")){
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.VISIBLE);
            burmeseImage.setVisibility(View.GONE);
        }

        else  if(currentLanguage.equals("ar")){
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.VISIBLE);
            frenchImage.setVisibility(View.GONE);
            burmeseImage.setVisibility(View.GONE);
        }

        else if(currentLanguage.equals("my")){
            englishImage.setVisibility(View.GONE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            burmeseImage.setVisibility(View.VISIBLE);
        }
        else{
            englishImage.setVisibility(View.VISIBLE);
            arabicImage.setVisibility(View.GONE);
            frenchImage.setVisibility(View.GONE);
            burmeseImage.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Q and later: tints the track through BlendModeColorFilter with SRC_ATOP, which paints the
     * colour over the drawable's existing pixels.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintSwitchGreenQ(){

        notificationSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getActivity(),R.color.green), BlendMode.SRC_ATOP));
    }

    /**
     * Before Q: uses the int-and-Mode overload of setColorFilter with SRC_IN, which keeps the
     * track's shape and replaces its colour.
     */
    public void tintSwitchGreen(){
        notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.green), PorterDuff.Mode.SRC_IN);

    }
    /**
     * Red counterpart of tintSwitchGreenQ, used whenever the flag is not "1" on API 29 and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintSwitchRedQ(){
        notificationSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getActivity(),R.color.red), BlendMode.SRC_ATOP));
    }
    /**
     * Red counterpart of tintSwitchGreen, used for the off state on versions before Q.
     */
    public void tintSwitchRed(){
        notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.red),PorterDuff.Mode.SRC_IN);
    }
    /**
     * Both lifecycle hooks only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
