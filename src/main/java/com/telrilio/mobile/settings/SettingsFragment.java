/*
 * Settings screen hosted by MainActivity. It lets the user switch server-side notifications on or
 * off, pick an interface language, and open device management. When the view is created it reads
 * the shared preferences file and, if the device is online, asks the server for the current
 * settings through UserSettingsTask. That request and every later one report back through
 * onResult, which branches on the request type. Confirmed values are written back to preferences,
 * and the switch listener is detached around every programmatic setChecked so that syncing the UI
 * never sends another request. A confirmed language change applies the new locale and restarts
 * MainActivity.
 */
package com.telrilio.mobile.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.TypefaceLoader;
import com.telrilio.mobile.DeviceManagmentActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.UserSettingsTask;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements StatusCallback so each UserSettingsTask started here delivers its status code and
 * body to onResult. Every cast of getActivity() to MainActivity assumes that activity is the host.
 */
public class SettingsFragment extends Fragment implements StatusCallback {
	

	Button languageButton;
	Button themeButton;
	TextView devicesTitle;
	TextView footerText;
	TextView languageLabel;
	TextView themeText;
	TextView selectLanguageText;
	
	/**
	 * These radio buttons, like languageLabel, are reassigned each time showLanguageDialog
	 * inflates a new dialog. Later text refreshes therefore act on the views of the most recently
	 * built dialog.
	 */
	RadioButton englishRadio;
	RadioButton frenchRadio;
	RadioButton arabicRadio;
	RadioButton burmeseRadio;
	
	RadioGroup languageRadioGroup;
	RadioGroup themeRadioGroup;
	RadioButton defaultThemeRadio;
	RadioButton redThemeRadio;
	
	Button myDevicesButton;
	ImageView logoImage;
	ImageView dialogImage;
	
	/**
	 * Assigned in onCreateView before the first server request starts, because the handlers in
	 * onResult write through it.
	 */
	SharedPreferences preferences;
	/**
	 * Flag cached from preferences when the view is created. The GET_SETTINGS error branch uses it
	 * to restore the switch.
	 */
	String notificationFlag;
	/**
	 * Code chosen in the language dialog ("en", "fr", "ar" or "my"). It is sent to the server, and
	 * after success it is passed to setLanguage in place of the code the server returned.
	 */
	String selectedLanguage;
	String savedLanguage;
	String savedTheme;
	
	Bundle savedState;
	String appVersion;
	private Locale locale;
	
	AnimationDrawable loadingAnimation;
	Animation animation;
	
	SwitchCompat notificationSwitch;	
	
	/**
	 * Reloads every visible label from string resources after setLanguage has changed the locale,
	 * so the screen shows the new language without rebuilding the view. It needs the language
	 * dialog's views to have been bound already, which holds because it is only reached after a
	 * language request succeeds.
	 */
	private void refreshTexts(){
		languageLabel.setText(R.string.language);
		englishRadio.setText(R.string.english);
		frenchRadio.setText(R.string.french);
		arabicRadio.setText(R.string.arabic);
		burmeseRadio.setText(R.string.burmese);
		languageButton.setText(R.string.selectlanguage);
		selectLanguageText.setText(R.string.select_your_language);
		
		devicesTitle.setText(R.string.link_device_title);
		myDevicesButton.setText(R.string.link_a_device);
		((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
		
		// Built the same way as in onCreateView. With appVersion "2.1" the footer reads the
		// localized footer word, ": 2.1", then a second line with the site address.
		footerText.setText(getResources().getString(R.string.footer)+ ": " +appVersion+"\nwww.streamapp.example");
	}
	
	/* Handles when the notification toggle button is pressed */
	CompoundButton.OnCheckedChangeListener notificationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Runs when the switch changes while the listener is attached. Offline it puts the switch
		// back to its previous position and prompts for a connection. Online it sends the new
		// state to the server and leaves the switch as the user set it until onResult confirms or
		// reverts it.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			/* Revert the toggle button if there is no connection */
			if (!AppUtils.isNetworkConnected(getActivity()))
	        {
				
				notificationSwitch.setChecked(!isChecked);
				
		        AppUtils.showWifiFirstAccessDialog(getActivity());
		        
	        }	else{
	        	/* If the button is isChecked (ON), send a request to server with value as 1 */
	        	if (isChecked) {	        	
	        		// The server expects the flag as the string "1" for on or "0" for off. The
	        		// reply arrives in onResult under NOTIFICATION_TOGGLE.
	        		new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.NOTIFICATION_TOGGLE).execute("1");
	        	}
	        	/* If the button is unchecked (OFF), send a request to server with value as 0 */
	        	else{
	        		new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.NOTIFICATION_TOGGLE).execute("0");
	        	}
	        }	
			
		}
	};
	
	/**
	 * Handles all three request types the same way. A 200 status with a non-empty body is parsed
	 * as JSON and stored. A 200 with an empty body does nothing. Any other status first resets the
	 * switch with its listener detached, then shows a dialog chosen by the code. Parsing errors
	 * are caught and logged, so a malformed reply leaves both the UI and the preferences
	 * untouched.
	 */
	@Override
	public void onResult(String requestType, int statusCode, String responseString) {
		/* If the request made was to GET_SETTINGS */
		if(requestType.equals(UserSettingsTask.GET_SETTINGS)){
			try {
				/* If the response was succesful */
                if (statusCode == 200) {
                   	if (!responseString.equals("")) {

                        
                        JSONObject userSettingsObject = new JSONObject(responseString);
                        // The value is discarded, but org.json's getString throws when the key is
                        // missing. A reply lacking "language" therefore skips the switch update
                        // and the preference write.
                        userSettingsObject.getString("language");
						String notification = userSettingsObject.getString("notification_flag");
						/* Check the notification flag in server and set the toggle key accordingly */
						if (notification.equals("1")) {
							// Detaching the listener first stops this server-driven update from
							// being sent back to the server as a new NOTIFICATION_TOGGLE request.
							notificationSwitch.setOnCheckedChangeListener(null);
							notificationSwitch.setChecked(true);
							notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);	
						}else {
							notificationSwitch.setOnCheckedChangeListener(null);
							notificationSwitch.setChecked(false);	
							notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);	
						}
						
					
						/* Store the value in preference */
						SharedPreferences.Editor edit = preferences.edit();
                        // The server's flag becomes the cached value that later offline launches
                        // read in onCreateView.
                        edit.putString(AppConfig.NOTIFICATION_PREF_KEY, notification);
		            	edit.commit();
		            	// Logs the flag cached when the view was created, not the value just
		            	// stored.
		            	Log.v("preffff1",""+notificationFlag);              
                    }
                /* If the response has error code */    
                }else{
                	
                	/* Show the cached flag without triggering the toggle button's listener */
                	notificationSwitch.setOnCheckedChangeListener(null);
                	// Comparing against the literal tolerates a missing cache. For example, a
                	// cached "" gives an unchecked switch.
                	notificationSwitch.setChecked("1".equals(notificationFlag));
					notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);	
					
					/* Alert Dialogs */
                	if(statusCode == 401){
                       // A 401 opens the registration redirect dialog. A 500 and a 400 both show
                       // the server-issue texts, through different dialog helpers. Any other
                       // non-200 code is reported as a missing connection.
                       AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed), 
                    		   getResources().getString(R.string.unauthorized_access));
                   }else if(statusCode == 500){
                 	  AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),  
                      		   getResources().getString(R.string.please_try_again_later));
                   }else if(statusCode == 400){
                	   AppUtils.showPurchaseConfirmation(getActivity(), getResources().getString(R.string.server_issue), 
                			   getResources().getString(R.string.please_try_again_later));
                   }else{
                	   AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected),  
                   			    getResources().getString(R.string.please_go_to_settings_and_connect));
                   }
                      
   			}
				
   		}catch (Exception e) {
   			Log.v("Exception", e.getMessage());
   		}
            
		
		}else
		/* If the request made was to NOTIFICATION_TOGGLE */
		if(requestType.equals(UserSettingsTask.NOTIFICATION_TOGGLE)){
		try {
 			/* If the response was succesful */
            if (statusCode == 200) {
               	if (!responseString.equals("")) {
               		
                	JSONObject userSettingsObject = new JSONObject(responseString);
					// Read for the same reason as in GET_SETTINGS: a reply missing either key
					// throws and is not stored.
					userSettingsObject.getString("language");
					String notification = userSettingsObject.getString("notification_flag");
					/* Store the value of notification toggle in preference */
					SharedPreferences.Editor edit = preferences.edit();
                    // Only the preference is updated here. The switch already shows the state the
                    // user chose when the request was sent.
                    edit.putString(AppConfig.NOTIFICATION_PREF_KEY, notification);
	            	edit.commit();  
					
	            	
                }
             
             /* If the response has error code */    
            }else{
            	/* Set the toggle button back to its previous state */
            	notificationSwitch.setOnCheckedChangeListener(null);
            	// The switch still holds the user's new choice, so inverting it restores the
            	// previous state. For example, if the user turned it on and the server answers
            	// 500, the switch goes back to off.
            	notificationSwitch.setChecked(notificationSwitch.isChecked()?false:true);
				notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);	
				
				/* Alert Dialogs */
            	if(statusCode == 401){
                   AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed), 
                		   getResources().getString(R.string.unauthorized_access));
               }else if(statusCode == 500){
             	  AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),  
                  		   getResources().getString(R.string.please_try_again_later));
               }else if(statusCode == 400){
            	   AppUtils.showPurchaseConfirmation(getActivity(), getResources().getString(R.string.server_issue), 
            			   getResources().getString(R.string.please_try_again_later));
               }else{
            	   AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected),  
               			    getResources().getString(R.string.please_go_to_settings_and_connect));
               }
                  
			}
			
		}catch (Exception e) {
			Log.v("Exception", e.getMessage());
		}
            
       
      }else 
     
      // If the request made was to LANGUAGE_CHANGING    
      if(requestType.equals(UserSettingsTask.LANGUAGE_CHANGING)){    	  
    	  
			try {
	 			/* If the response was succesful */
	            if (statusCode == 200) {
	               	
	               	if (!responseString.equals("")) {
	               		
	                	JSONObject userSettingsObject = new JSONObject(responseString);
						String language = userSettingsObject.getString("language");
						userSettingsObject.getString("notification_flag");
						
						/* Save the changed language to the preference */
						SharedPreferences.Editor edit = preferences.edit();
	                    // This stores the server's code, but setLanguage below immediately writes
	                    // selectedLanguage under the same key, so the local choice is what remains
	                    // saved.
	                    edit.putString(AppConfig.LANGUAGES_KEY, language);
		            	edit.commit();
		            	
		            	/* Set the selected language */
		            	setLanguage(selectedLanguage);	
		            	
		            	((MainActivity)getActivity()).refreshNavigationDrawer();
		            	
		            	/* Restart MainActivity */
	            		Intent intent = new Intent(getActivity(),MainActivity.class);
	            		startActivity(intent);
	            		getActivity().finish();
		            	
                    }
	                
                /* If the response has error code */    
	            }else{
	            	
	            	/* Show the saved notification flag without triggering the toggle button's listener */
	            	notificationSwitch.setOnCheckedChangeListener(null);
	            	// Reads the preference rather than notificationFlag, so the switch reflects
	            	// any flag stored by earlier successful replies on this screen.
	            	notificationSwitch.setChecked("1".equals(preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "")));
					notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);	
					
					/* Alert Dialogs */
	            	if(statusCode == 401){
	                   AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed), 
	                		   getResources().getString(R.string.unauthorized_access));
	               }else if(statusCode == 500){
	             	  AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),  
	                  		   getResources().getString(R.string.please_try_again_later));
	               }else if(statusCode == 400){
	            	   AppUtils.showPurchaseConfirmation(getActivity(), getResources().getString(R.string.server_issue), 
	            			   getResources().getString(R.string.please_try_again_later));
	               }else{
	            	   AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected),  
	               			    getResources().getString(R.string.please_go_to_settings_and_connect));
	               }
	            }
                        
			}catch (Exception e) {
				Log.v("Exception", e.getMessage());
			}   
		}
		
	}
	
	/* Dialog to set the language */
	@SuppressLint("InflateParams")
	void showLanguageDialog(){
		// The dialog is shown first and its views bound afterwards. The saved code pre-checks a
		// radio button, and an empty or unrecognized code falls back to English. The pre-check
		// happens before the group listener is attached, so opening the dialog never sends a
		// request.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.language_setting, null);
       
        builder.setView(dialogView);
        
		final AlertDialog languageDialog = builder.create();
		languageDialog.show();
		
		languageLabel = (TextView)dialogView.findViewById(R.id.lang);
		languageLabel.setText(getResources().getString(R.string.language));
		dialogImage = (ImageView)dialogView.findViewById(R.id.imageView1);
		languageRadioGroup = (RadioGroup)dialogView.findViewById(R.id.radiogroup);
		englishRadio = (RadioButton)dialogView.findViewById(R.id.radioButton11);
		frenchRadio = (RadioButton)dialogView.findViewById(R.id.radioButton2);  
		arabicRadio = (RadioButton)dialogView.findViewById(R.id.radioButton3);
		burmeseRadio= (RadioButton)dialogView.findViewById(R.id.radioButton4);
		
		// Mode 0 is the private mode, and this is the same file that onCreateView opened into
		// preferences.
		SharedPreferences save = getActivity().getSharedPreferences(AppConfig.PREFS_NAME,0);
		savedLanguage = save.getString(AppConfig.LANGUAGES_KEY, "");		
		if(savedLanguage.equals("en")){
			englishRadio.setChecked(true);
		}else 
		if(savedLanguage.equals("fr")){
			frenchRadio.setChecked(true);
		}else 
			if(savedLanguage.equals("ar")){
			arabicRadio.setChecked(true);
		}else 
			if(savedLanguage.equals("my")){
			burmeseRadio.setChecked(true);
		}else
			englishRadio.setChecked(true);
		
		// Each change of selection maps the radio id to a language code and a global serif font
		// override, closes the dialog and asks the server to change the language. The locale
		// itself is not applied until onResult reports success.
		languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.radioButton11){
					/* English selected */
					selectedLanguage = "en";
				
					Log.v("id", "en: "+selectedLanguage);
					TypefaceLoader.overrideFont(
	       		           getActivity().getApplicationContext(),
	       		           "SERIF", AppConfig.FONT_BOLD_PATH, AppConfig.FLAG_ENABLED);
					
				}else 					
				if(checkedId==R.id.radioButton2){
					/* French selected */
					selectedLanguage = "fr";
					
					Log.v("id", "fr: "+selectedLanguage);
					TypefaceLoader.overrideFont(
	       		           getActivity().getApplicationContext(),
	       		           "SERIF", AppConfig.FONT_BOLD_PATH, AppConfig.FLAG_ENABLED);
					
				}else if(checkedId==R.id.radioButton3){
					/* Arabic selected */
					selectedLanguage = "ar";
					// Arabic uses the regular font file, while the other three languages use the
					// bold one.
					TypefaceLoader.overrideFont(
	       		           getActivity().getApplicationContext(),
	       		           "SERIF", AppConfig.FONT_REGULAR_PATH, AppConfig.FLAG_ENABLED);
					
					Log.v("id", "ar: "+selectedLanguage);
					
				}else if(checkedId==R.id.radioButton4){
					/* Burmese Selected */
					selectedLanguage = "my";
					
					Log.v("id", "my: "+selectedLanguage);
					TypefaceLoader.overrideFont(
	       		           getActivity().getApplicationContext(),
	       		           "SERIF", AppConfig.FONT_BOLD_PATH, AppConfig.FLAG_ENABLED);
				}
				
				/* Send the selected language to the server */
				Log.v("Language ss", "change lan: "+selectedLanguage);
				// The dialog is closed before the request starts. The reply, and any restart it
				// triggers, comes through onResult.
				languageDialog.dismiss();
				new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.LANGUAGE_CHANGING).execute(selectedLanguage);	
			}
		});
		
	}
	
	
	/*Dialog to set the theme*/
	@SuppressLint("InflateParams")
	void showThemeDialog(){
		// Reads the stored theme to pre-check a radio button. "red" selects the red option, and
		// any other value, including an empty one, selects the default.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_theme, null);
        builder.setView(dialogView);
        
        AlertDialog themeDialog = builder.create();
        themeDialog.show();
		
        themeText = (TextView)dialogView.findViewById(R.id.theme);
        themeRadioGroup = (RadioGroup)dialogView.findViewById(R.id.radiogroup);
		defaultThemeRadio = (RadioButton)dialogView.findViewById(R.id.radioButton1);
		redThemeRadio = (RadioButton)dialogView.findViewById(R.id.radioButton2);
		
		SharedPreferences save = getActivity().getSharedPreferences(AppConfig.PREFS_NAME,0);
		savedTheme = save.getString(AppConfig.MOBILE_BLUE_KEY, "");	
		
		if(savedTheme.equals("red")){
			redThemeRadio.setChecked(true);
			Log.v("thee", "1");
		}else{
			defaultThemeRadio.setChecked(true);
			Log.v("thee", "2");
		}
		
	}
	
	/**
	 * An empty code returns without changing anything. Otherwise the code is saved, made the JVM
	 * default locale, and pushed to the base context's resources in a new Configuration that
	 * carries only the locale, then the labels are reloaded. For example, "ar" gives a Locale with
	 * language "ar".
	 */
	public void setLanguage(String language) {
		if(language.equalsIgnoreCase("")){
	    	return;
	    }else{
	    	locale = new Locale(language); 
		    saveLanguage(language); 
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());    	                  
		   	refreshTexts(); 
	    }
	}
	
	/**
	 * An empty name is ignored. Any other value is stored under the key that showThemeDialog reads
	 * back.
	 */
	public void setTheme(String theme){
		if(theme.equalsIgnoreCase("")){
	    	return;
	    }else{
	    	saveTheme(theme);
	    	Log.v("changeTheme", "1");
	    }
	}
	/*Save Language*/
	public void saveLanguage(String languageChanged){
		// commit() writes synchronously, so the code is persisted before setLanguage continues to
		// update the configuration.
		SharedPreferences.Editor edit = getActivity().getSharedPreferences(AppConfig.PREFS_NAME,0).edit();
		edit.putString(AppConfig.LANGUAGES_KEY, languageChanged);
		edit.commit();
		
	}
	
	public void saveTheme(String changeTheme){
		SharedPreferences.Editor edit = getActivity().getSharedPreferences(AppConfig.PREFS_NAME,0).edit();
		edit.putString(AppConfig.MOBILE_BLUE_KEY, changeTheme);
		edit.commit();
		Log.v("saveTheme", "Theme saved: "+changeTheme);
		
	}
	
	/**
	 * Order matters in this method. Preferences are loaded before the GET_SETTINGS task starts,
	 * because its reply is handled through them. The switch is set from the cache before its
	 * listener is attached, so the initial state is not sent to the server. When online, the
	 * switch keeps its default until onResult sets it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_info, container, false);        
		/* Hide the home icon in the Toolbar */
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		/* Set the toolbar title */
		((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.settings));
		/* Set the toolbar colour back to the default colour of the app */
		((MainActivity)getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
		
		preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
		// Missing key gives an empty version, so the footer then ends in ": " with no number.
		appVersion = preferences.getString("device_appversion", "");
		
		footerText = (TextView)view.findViewById(R.id.info);
		footerText.setText(getResources().getString(R.string.footer)+ ": " +appVersion+"\nwww.streamapp.example");
		// Turns the site address in the footer into a tappable link.
		Linkify.addLinks(footerText, Linkify.WEB_URLS);
		
		selectLanguageText = (TextView)view.findViewById(R.id.text);
		
		devicesTitle = (TextView)view.findViewById(R.id.textView5);
		devicesTitle.setText(getResources().getString(R.string.devices_managment));
		
		languageButton = (Button)view.findViewById(R.id.language);
		
		themeButton = (Button)view.findViewById(R.id.theme);
		
		myDevicesButton = (Button)view.findViewById(R.id.mydevices);
		myDevicesButton.setText(getResources().getString(R.string.devices));
		
		notificationFlag = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");
		notificationSwitch = (SwitchCompat)view.findViewById(R.id.notification_switch);
		
		if (AppUtils.isNetworkConnected(getActivity())) {
			// No argument is passed. The reply fills the switch and refreshes the cached flag in
			// onResult.
			new UserSettingsTask(getActivity(),this, UserSettingsTask.GET_SETTINGS).execute();	
		}else{
			notificationFlag = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");
			if (notificationFlag.equals("1")) {
				notificationSwitch.setChecked(true);	
			}else {
				notificationSwitch.setChecked(false);	
			}
		}	
		
		notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
		
		languageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The language change must be confirmed by the server before it is applied, so the
				// dialog is only offered when connected.
				if (AppUtils.isNetworkConnected(getActivity()))
		        {
        	    	showLanguageDialog();	              
		        }	else{
			        AppUtils.showWifiFirstAccessDialog(getActivity());
			        
		        }								
			}
		});
		
		themeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		myDevicesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Device management is opened only when a connection is available. Otherwise the
				// same connection prompt as the other controls is shown.
				if (AppUtils.isNetworkConnected(getActivity()))
		        {
        			Intent deviceIntent = new Intent(getActivity(), DeviceManagmentActivity.class);    					
        			startActivity(deviceIntent);	              
		        }	else{
			        AppUtils.showWifiFirstAccessDialog(getActivity());
			        
		        }		
				
			}
		});
					
		
		return view;
		
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
    @Override
    public void onStop() {
        super.onStop();
      
    }

}
