/*
 * Shows the signed-in user's profile screen: account and phone details, balance and expiry, a
 * profile picture, and an expandable list of owned bundles, channels, VOD services and videos.
 * ProfileLoadTask posts the stored auth token to the profile endpoint. It then writes the returned
 * devices, owned content and catalogue rows into the local stores and preferences, and
 * refreshListData rebuilds the groups and childItems shared with OwnedContentAdapter from those
 * stores. Auto-renew changes go out through SubscriptionRenewTask, either for every stored order
 * from the header switch or for one item through onSwitchSelected, and a successful reply rebuilds
 * the list. The picture flow runs camera or gallery, then the system crop activity, then writes
 * profile.jpg and uploads it, while a receiver registered in onResume and removed in onPause
 * filters the list by a search query.
 */
package com.telrilio.mobile.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cocosw.bottomsheet.BottomSheet;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.OwnedContentStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.OwnedDevicesStore;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.LogHistoryActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.NumPadActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.servercalls.ProfileImageUploadTask;
import com.telrilio.servercalls.StringPairCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.SubscriptionRenewTask;

import de.hdodenhof.circleimageview.CircleImageView;

import model.BundleInfo;
import model.BundlePrice;
import model.ContentGroup;
import model.DeviceInfo;
import model.OwnedContent;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

//this class load profile fragment.
public class ProfileFragment extends Fragment implements StatusCallback, StringPairCallback, AbsListView.OnScrollListener {
    /**
     * When set to true elsewhere, the next onResume starts a ProfileLoadTask and then resets this
     * to false, so one request to refresh triggers one reload.
     */
    public static boolean shouldRefresh = false;
    /**
     * Overwritten with msg.current_datetime on each successful profile load; being static, it can
     * be read without a fragment instance and keeps the last value across fragment instances.
     */
    public static String currentDateTime = "";
    SwipeRefreshLayout swipeRefresh;
    TextView accountNumberValue;
    TextView phoneNumberValue;
    TextView accountNumberLabel;
    TextView phoneNumberLabel;
    TextView paymentMethodValue;
    TextView paymentMethodLabel;
    TextView balanceText;
    TextView expiryText;
    Button rechargeButton;
    Button logHistoryButton;
    /**
     * Header groups in display order, shared by reference with the adapter, so clearing it and
     * calling notifyDataSetChanged empties the visible list. Group ids are "0" bundles, "1"
     * channels, "2" VOD services and "3" videos.
     */
    ArrayList<ContentGroup> groups = new ArrayList<ContentGroup>();
    /**
     * Child rows keyed by group id, as returned by the local stores; for key "3" the first element
     * of each row is a VideoInfo, which the click handler relies on.
     */
    HashMap<String, ArrayList<Object[]>> childItems = new HashMap<String, ArrayList<Object[]>>();
    ExpandableListView expandableList;
    OwnedContentAdapter adapter;
    SharedPreferences userPrefs;
    SharedPreferences languagePrefs;
    /**
     * Ends up holding the last order id from the bulk auto-renew reply, since the reply loop
     * overwrites it for each id.
     */
    String lastOrderId;
    /**
     * Read from preferences with default "1", so a user with no stored value starts with the
     * switch on.
     */
    String autoRenewState;
    Switch autoRenewSwitch;
    TextView autoRenewHeader;
    TextView videosHeader;
    File profileImageFile;
    CircleImageView profileImage;
    String msisdn;
    Bitmap profileBitmap;
    String languageCode;
    private Locale locale;
    /**
     * Text of the hidden service_id view in the last clicked child row; openLiveChannel reads it
     * after the click handler sets it.
     */
    String selectedServiceId = "";
    String query = "";
    /**
     * Set from the camera or gallery result and consumed by startCrop, so it must be assigned
     * before startCrop runs.
     */
    Uri pickedImageUri;
    /**
     * Last top edge of the visible rect seen by onScroll; the image is moved only when this
     * changes.
     */
    private int scrollOffset = 0;

    /**
     * Camera output target; kept as a field because onActivityResult rebuilds the content URI from
     * it when the camera returns no intent.
     */
    File captureFile = null;
    /**
     * Request codes for the picture flow; the log history screen uses its own code 4000, which
     * must not collide with these three.
     */
    int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_CROP = 3;

    /**
     * True only while a swipe gesture started the load, so onPostExecute knows to stop the swipe
     * spinner; loads started elsewhere leave it false.
     */
    boolean refreshing = false;

    //method for display the profile fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_profile, container, false);

        // call the activity for get supaort display home enable and make main toolbar title.
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.profile));

        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        // Starts with the "not available" text and replaces it with each account name that matches
        // the email pattern, so with several matching accounts the last one in the returned array
        // is shown, and with none the default text stays.
        String emailAccount = getResources().getString(R.string.gmail_not_available);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailAccount = account.name;
            }
        }

        //declare variables
        expandableList = (ExpandableListView) returnView.findViewById(R.id.expandableListView1);
        // Header layout is chosen by the stored language code: exactly "ar" selects the Arabic
        // layout, anything else, including the empty default, selects the standard one.
        LayoutInflater headerInflater = getActivity().getLayoutInflater();
        ViewGroup header;
        //Condition if language is arabic to inflate arabic xml for header listview layout
        languagePrefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        languageCode = languagePrefs.getString(AppConfig.LANGUAGES_KEY, "");
        // Both header layouts must contain the same view ids, because the lookups below do not
        // branch on language; the header is added before setAdapter further down.
        if (languageCode.equals("ar")) {
            header = (ViewGroup) headerInflater.inflate(R.layout.profile_custom_header_arabic, expandableList, false);
        } else {
            header = (ViewGroup) headerInflater.inflate(R.layout.profile_custom_header, expandableList, false);
        }
        //bind value in header layout
        expandableList.addHeaderView(header, null, false);
        logHistoryButton = (Button) header.findViewById(R.id.loghistory);
        balanceText = (TextView) header.findViewById(R.id.userbalance);
        expiryText = (TextView) header.findViewById(R.id.userexpirydate);
        autoRenewSwitch = (Switch) header.findViewById(R.id.switch2);
        autoRenewHeader = (TextView) header.findViewById(R.id.header_auto_renew);
        videosHeader=(TextView)header.findViewById(R.id.textView1) ;
        rechargeButton = (Button) header.findViewById(R.id.rechargebutton);
        TextView gmailAccountLabel = (TextView) header.findViewById(R.id.gmailaccount);
        gmailAccountLabel.setText(getResources().getString(R.string.gmailaccount) + " " + emailAccount);
        paymentMethodLabel = (TextView) header.findViewById(R.id.payment_method);
        paymentMethodValue = (TextView) header.findViewById(R.id.payment_method1);
        phoneNumberLabel = (TextView) header.findViewById(R.id.uudi);
        phoneNumberValue = (TextView) header.findViewById(R.id.uudi1);
        accountNumberLabel = (TextView) header.findViewById(R.id.account_number);
        accountNumberValue = (TextView) header.findViewById(R.id.account_number1);

        profileImage = (CircleImageView) header.findViewById(R.id.profile_image);
        swipeRefresh = (SwipeRefreshLayout) returnView.findViewById(R.id.swipeRefreshLayout);
        //Set Refresh Layout
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A swipe marks refreshing so onPostExecute stops the spinner; without a network the
        // spinner is stopped here at once and no request is made.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        try {
                            // reload the profile from the server
                            refreshing = true;
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new ProfileLoadTask().execute();
                            } else {
                                swipeRefresh.setRefreshing(false);
                                AppUtils.showNoConnectionDialog( getActivity());
                            }
                        } catch (Exception ex) {
                            Log.v("setOnUpdateTask", ex.getMessage());
                        }
                    }
                }
        );
        //load the profile image if it exists on storage
        String ImageProf = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME + "/profile.jpg";
        Log.v("oncreate", "ImageProf: " + ImageProf);
        // Same path that the camera writes to and that the save methods write and upload, so an
        // image saved earlier is found again on the next view creation.
        profileImageFile = new File(ImageProf);
        Log.v("oncreate", "f: " + ImageProf);
        if (profileImageFile.exists()) {
            Log.v("ImageProf", "1");
            try {
                // EXIF orientation maps to a rotation: ROTATE_90 gives 90, ROTATE_180 gives 180,
                // ROTATE_270 gives 270, and any other value, including a missing tag, keeps 0 so
                // the matrix leaves the image unrotated.
                ExifInterface exif = new ExifInterface(profileImageFile.getPath());
                int rotate = 0;
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each side, and RGB_565 stores two bytes per pixel, so a
                // 1024x768 file decodes as 512x384 at about a quarter of the pixel count.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                profileBitmap = BitmapFactory.decodeStream(new FileInputStream(profileImageFile), null, options);

                // Applies the rotation with filtering; for rotate 90 a 512x384 decode becomes
                // 384x512, so a sideways camera photo appears upright.
                profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream bm = new ByteArrayOutputStream();
                profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bm);

                profileImage.setImageBitmap(profileBitmap);

            } catch (Exception e) {
                // Any failure reading or decoding the file is only logged, leaving the image view
                // at its layout default.
                Log.v("Exxxxx", "" + e.getMessage());

            }
        } else {
            // No stored file means the built-in default picture is shown instead.
            try {
                //set defualt image
                profileImage.setImageResource(R.drawable.ppppp);
            } catch (Exception ex) {

            }
        }

        //check condition if profile shared pref contains phone number and account number
        userPrefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // The account number row appears only when both "user" and "msisdn" are stored; the phone
        // number below needs only "msisdn".
        if (userPrefs.contains("user")) {
            Log.v("equal1", "equal2");
            if (userPrefs.contains("msisdn")) {
                Log.v("equal1", "equal1");

                accountNumberLabel.setVisibility(View.VISIBLE);
                accountNumberValue.setVisibility(View.VISIBLE);
                String user = userPrefs.getString("user", "");
                accountNumberLabel.setText(getResources().getString(R.string.account_number));
                accountNumberValue.setText(user);
                Log.v("AccountNumber", " " + user);
            }
        }
        if (userPrefs.contains("msisdn")) {
            msisdn = userPrefs.getString("msisdn", "");
            phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
            // The leading space separates the value from its label; the same format is used when a
            // load updates this field.
            phoneNumberValue.setText(" " + msisdn);
            Log.v("PhoneNumber", " " + msisdn);
        }

        // With STATUS_ON "1", payment is from phone credit, so balance, expiry, recharge and the
        // email label are hidden and the phone number is shown; any other value shows the
        // on-demand balance view.
        if (AppConfig.STATUS_ON.equals("1")) {
            balanceText.setVisibility(View.GONE);
            expiryText.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.GONE);
            phoneNumberLabel.setVisibility(View.VISIBLE);
            phoneNumberValue.setVisibility(View.VISIBLE);
            gmailAccountLabel.setVisibility(View.GONE);
            paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
            paymentMethodValue.setText(getResources().getString(R.string.fromphonecredit));
        } else {
            balanceText.setVisibility(View.VISIBLE);
            expiryText.setVisibility(View.VISIBLE);
            rechargeButton.setVisibility(View.VISIBLE);
            gmailAccountLabel.setVisibility(View.VISIBLE);
            paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
            paymentMethodValue.setText(getResources().getString(R.string.on_demand));
        }

        //get balance and expirydate
        userPrefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // Cached values from the last successful load; before the first load the defaults give a
        // balance of "0" and an empty expiry.
        String balance = userPrefs.getString("balance", "0");
        String expirydate = userPrefs.getString("expirydate", "");
        balanceText.setText(getResources().getString(R.string.userbalance) + " " + balance);
        expiryText.setText(getResources().getString(R.string.userexpirydate) + " " + expirydate);

        //Recharge button action handler
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge keypad only with a network; otherwise a no-connection dialog
                // is shown and nothing starts.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent(getActivity(), NumPadActivity.class);
                    startActivity(i);
                } else {
                    AppUtils.showNoConnectionDialog( getActivity());
                }
            }
        });
        // on clicking the imageview
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image changes need a network because every save path uploads the picture, so the
                // picker is not offered offline.
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showNoConnectionMessage(getActivity());
                } else {
                    showImagePicker();
                }
            }
        });

        logHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent(getActivity(), LogHistoryActivity.class);
                    // Started for a result with code 4000; onActivityResult reloads the profile
                    // when this screen finishes with result code 45.
                    startActivityForResult(i, 4000);

                } else {
                    AppUtils.showNoConnectionDialog( getActivity());
                }
            }
        });
        // calll the sherd pref get auto renewal key
        SharedPreferences appPrefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // Same preferences file as userPrefs, so the value written after a bulk renew reply is
        // what this reads on the next view creation.
        autoRenewState = appPrefs.getString(AppConfig.IS_RENEW_KEY, "1");

        // All three headers start hidden; refreshListData shows them once it finds owned content.
        videosHeader.setVisibility(View.GONE);
        autoRenewHeader.setVisibility(View.GONE);
        autoRenewSwitch.setVisibility(View.GONE);

        //Set AutoRenewstate
        if (autoRenewState.equals("1")) {
            autoRenewSwitch.setChecked(true);
        } else {
            autoRenewSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked above, so restoring the stored
        // state does not send a renew request to the server.
        autoRenewSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (!AppUtils.isNetworkAvailable(getActivity())) {
                            // Offline, the switch is put back to its previous position so it still
                            // matches the state the server holds, and only a dialog is shown.
                            autoRenewSwitch.setChecked(!isChecked);
                            AppUtils.showNoConnectionDialog( getActivity());
                        } else {
                            // Checked sends "1" and unchecked sends "0" for all stored orders
                            // through updateAutoRenew.
                            if (isChecked) {
                                Log.v("Checked", "checked");
                                updateAutoRenew("1");

                            } else {
                                Log.v("unchecked", "unchecked");
                                updateAutoRenew("0");
                            }
                        }
                    }
                });

        // The adapter gets the same list and map objects this fragment mutates, plus the fragment
        // itself.
        adapter = new OwnedContentAdapter(getActivity(), groups, childItems, this);
        expandableList.setAdapter(adapter);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, long id) {
                // Child row layouts must include a service_id text view; its text is the bundle,
                // service or video id, depending on the group.
                TextView serviceId = (TextView) v.findViewById(R.id.service_id);
                selectedServiceId = serviceId.getText().toString();
                // The group is resolved through its id rather than its position, because empty
                // categories are left out and positions shift.
                if (groups.get(groupPosition).id.equals("0")) {
                    BundleDao dbAccess = new BundleDao(getActivity());
                    dbAccess.open();
                    // Bundle rows open the shop bundle details screen with the id read back from
                    // the local bundle store.
                    BundleInfo b_info = dbAccess.getBundle(selectedServiceId);
                    Intent shopIntent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
                    Bundle arguments = new Bundle();
                    arguments.putString("bundleid", b_info.id);
                    shopIntent.putExtras(arguments);
                    startActivity(shopIntent);
                }
                // Channel and VOD rows are resolved in the services store; type "live" opens the
                // player through openLiveChannel, "vod" opens the service details, and a missing
                // row or any other type does nothing.
                if (groups.get(groupPosition).id.equals("1") || groups.get(groupPosition).id.equals("2")) {
                    ServicesDao serviceDatabase = new ServicesDao(getActivity());
                    serviceDatabase.open();
                    ServiceInfo info = serviceDatabase.getServiceById(selectedServiceId);
                    if (info != null) {
                        if (info.type.equals("live")) {
                            openLiveChannel();
                        } else if (info.type.equals("vod")) {

                            Intent detailsIntent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                            Bundle profileVodDetailBudnle = new Bundle();
                            profileVodDetailBudnle.putString("serviceid", info.id);
                            detailsIntent.putExtras(profileVodDetailBudnle);
                            startActivity(detailsIntent);
                        }
                    }
                    serviceDatabase.close();
                }
                if (groups.get(groupPosition).id.equals("3")) {
                    try {
                        // For videos the child position is used as an index into the video rows
                        // the adapter currently shows, whether the full list or search results.
                        ArrayList<Object[]> videoList = childItems.get("3");

                        // The row text holds the video id and the VideoInfo holds its service id;
                        // both go to the details screen, and an index or cast failure is only
                        // logged.
                        String videosServiceId = ((VideoInfo) videoList.get(childPosition)[0]).serviceId;
                        Intent detailsIntent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                        Bundle arguments = new Bundle();
                        arguments.putString("serviceid", videosServiceId);
                        arguments.putString("videoid", selectedServiceId);
                        detailsIntent.putExtras(arguments);
                        startActivity(detailsIntent);
                    } catch (Exception x) {
                        Log.v("Exception", "" + x.getMessage());
                    }
                }

                // Returning false leaves the default child-click handling to the list.
                return false;
            }
        });
        //load profile data from server
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A load starts on every view creation when online; offline, the list stays empty and
            // only the cached header values are shown.
            new ProfileLoadTask().execute();
        } else {
            AppUtils.showNoConnectionDialog( getActivity());
        }

        return returnView;
    }

    //Imageview click method
    public void showImagePicker() {
        // Offers gallery, camera and remove from a bottom sheet menu and dispatches on the chosen
        // menu item id; the gallery and camera paths end in onActivityResult, the remove path
        // saves at once.
        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                .title(getResources().getString(R.string.select_pic))
                .sheet(R.menu.profile_image_menun)
                .listener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.gallery:
                                try {
                                    // The gallery result comes back as REQUEST_GALLERY and carries
                                    // the picked image URI in its data.
                                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    gallery.setType("image/*");
                                    startActivityForResult(gallery, REQUEST_GALLERY);


                                } catch (Exception x) {
                                    Log.v("Bottomsheet Ex", "" + x.getMessage());

                                }
                                break;
                            case R.id.camera:
                                try {
                                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The camera writes the full-size photo straight to
                                    // profile.jpg through a FileProvider whose authority is the
                                    // package name, so the provider must be declared with that
                                    // authority and cover this folder.
                                    captureFile = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.APP_NAME + "/profile.jpg");

                                    Uri uriFile = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName(), captureFile);
                                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);

                                    startActivityForResult(intentCamera, REQUEST_CAMERA);

                                } catch (
                                        Exception x)

                                {
                                    Log.v("Bottomsheet Ex", "" + x.getMessage());

                                }
                                break;

                            case R.id.remove:

                                try {
                                    // Remove replaces the picture with the default drawable, saves
                                    // it as profile.jpg and uploads it, so the server copy becomes
                                    // the default image too; the cast needs the drawable to be a
                                    // bitmap resource, else the exception is logged.
                                    profileImage.setImageBitmap(null);
                                    Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ppppp)).getBitmap();
                                    resetProfileImage(bitmap, "profile.jpg");
                                } catch (Exception x) {
                                    Log.v("Bottomsheet Ex", "" + x.getMessage());

                                }

                                break;

                        }
                    }

                }).show();
    }


    /**
     * Deletes any existing file, writes the bitmap as JPEG at quality 100, shows it and starts an
     * upload. The upload always sends profile.jpg, so it matches the written file only when the
     * name passed is "profile.jpg", as in the shown call.
     */
    public void resetProfileImage(Bitmap bitmap, String bitmapImageFileName) {
        File f = new File(new File(getContext().getExternalFilesDir(null), "/" + AppConfig.APP_NAME + "/"), bitmapImageFileName);

        if (f.exists()) {
            f.delete();
        }
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(f);

            Bitmap pictureBitmap = bitmap; // obtaining the Bitmap
            pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(pictureBitmap);
            String post_url = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME + "/profile.jpg";
            new ProfileImageUploadTask(getActivity(), this).execute(post_url);

            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as resetProfileImage: delete, write JPEG at quality 100, show and upload the
     * fixed profile.jpg path.
     */
    public void saveProfileImage(Bitmap bitmap, String bitmapImageFileName) {
        File f = new File(new File(getContext().getExternalFilesDir(null), "/" + AppConfig.APP_NAME + "/"), bitmapImageFileName);

        if (f.exists()) {
            f.delete();
        }
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(f);

            Bitmap pictureBitmap = bitmap; // obtaining the Bitmap
            pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(pictureBitmap);
            String post_url = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME + "/profile.jpg";
            new ProfileImageUploadTask(getActivity(), this).execute(post_url);

            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after cropping; it skips the delete because FileOutputStream truncates an existing
     * file, and if the app folder does not exist the open throws and the exception is printed
     * without any upload.
     */
    public void writeProfileImage(Bitmap bitmap, String bitmapImageFileName) {
        File f = new File(new File(getContext().getExternalFilesDir(null), "/" + AppConfig.APP_NAME + "/"), bitmapImageFileName);
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(f);

            Bitmap pictureBitmap = bitmap; // obtaining the Bitmap
            pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(pictureBitmap);
            String post_url = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME + "/profile.jpg";
            new ProfileImageUploadTask(getActivity(), this).execute(post_url);

            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands pickedImageUri to the system crop activity and asks for a square 256x256 result
     * returned inline as a bitmap; if no activity handles the action, the flow stops and the
     * picture is unchanged.
     */
    public void startCrop() {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(pickedImageUri, "image/*");
            // The cropper needs read access because the camera path passes a FileProvider content
            // URI that it could not otherwise open.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            cropIntent.putExtra("crop", "true");
            // Equal aspect values of 2 and 2 give a 1:1 crop frame, and outputX/outputY scale the
            // result to 256 by 256 pixels.
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 2);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            // Asks for the bitmap in the result extras under "data", which onActivityResult reads
            // for REQUEST_CROP.
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, REQUEST_CROP);
        } catch (ActivityNotFoundException anfe) {
            Log.v("performCrop Profile", "" + anfe.getMessage());

        }
    }

    /**
     * Drives the picture flow: camera or gallery results go to startCrop, the crop result is
     * written and uploaded, and the log history result code 45 reloads the profile; any exception
     * is logged.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == getActivity().RESULT_OK) {
                    // With EXTRA_OUTPUT set, camera apps may return no intent, so the URI is
                    // rebuilt from captureFile; when an intent does come back, its data URI is
                    // used instead.
                    if (data == null)
                        pickedImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName(), captureFile);
                    else
                        pickedImageUri = data.getData();

                    startCrop();
                }
            } else if (requestCode == REQUEST_GALLERY) {
                // A cancelled or empty gallery result does nothing, leaving the current picture in
                // place.
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    pickedImageUri = data.getData();

                    startCrop();
                }
            } else if (requestCode == REQUEST_CROP) {
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // A crop result without extras is ignored; otherwise the bitmap is shown,
                        // then written to profile.jpg and uploaded by writeProfileImage.
                        Bitmap photo = extras.getParcelable("data");

                        profileImage.setImageBitmap(photo);
                        writeProfileImage(photo, "profile.jpg");
                    }
                }
            }

            else if (requestCode == 4000) {
                // Only result code 45 from the log history screen triggers a reload; any other
                // result leaves the list as it is.
                if (resultCode == 45) {
                    new ProfileLoadTask().execute();
                }
            }
        } catch (Exception x) {

            Log.v("onActivityresult prof", "" + x.getMessage());

        }
    }

    /**
     * Rebuilds the list from the local stores and appends one group for each non-empty category in
     * the order bundles, channels, VOD, videos. With no bundles, two channels and one video,
     * groups becomes ["1", "3"], so position 1 holds videos.
     */
    void refreshListData() {
        BundleDao dbAccessBundle = new BundleDao(getActivity());
        ServicesDao dbAccessService = new ServicesDao(getActivity());
        VideoDatabase dbAccessVideos = new VideoDatabase(getActivity());

        dbAccessService.open();
        dbAccessBundle.open();
        dbAccessVideos.open();

        ArrayList<Object[]> services_live = null;
        ArrayList<Object[]> services_vod = null;
        ArrayList<Object[]> bundles = null;
        ArrayList<Object[]> videos = null;
        // Only childItems is cleared here; groups is appended to, so callers clear groups first,
        // as each shown caller does, or groups would repeat.
        childItems.clear();

        //get owned bundles from local database

        bundles = dbAccessBundle.getBundlesWithOwnedContent();
        if (bundles.size() > 0) {
            ContentGroup contentGroup = new ContentGroup();
            contentGroup.id = "0";
            contentGroup.title = getResources().getString(R.string.bundles);
            groups.add(contentGroup);
            Log.v("Bundles Size)", " " + bundles.size());
            childItems.put("0", bundles);
        }

        //get owned services_live from local database
        services_live = dbAccessService.getLiveServicesWithOwnedContent();
        if (services_live.size() > 0) {
            ContentGroup contentGroup = new ContentGroup();
            contentGroup.id = "1";
            contentGroup.title = getResources().getString(R.string.channel);
            groups.add(contentGroup);
            Log.v("Channels Size)", " " + services_live.size());
            childItems.put("1", services_live);
        }

        //get owned services_vod from local database
        services_vod = dbAccessService.getOwnedVodServices();
        if (services_vod.size() > 0) {
            ContentGroup contentGroup = new ContentGroup();
            contentGroup.id = "2";
            contentGroup.title = getResources().getString(R.string.vod);
            groups.add(contentGroup);
            Log.v("services_vod.size()", "services_vod.size(): " + services_vod.size());
            childItems.put("2", services_vod);
        }

        //get owned videos from local database
        videos = dbAccessVideos.getOwnedVideos();
        Log.v("", "" + videos.size());
        if (videos.size() > 0) {
            ContentGroup contentGroup = new ContentGroup();
            contentGroup.id = "3";
            contentGroup.title = getResources().getString(R.string.videos);
            groups.add(contentGroup);
            Log.v("videos.size()", "videos.size(): " + videos.size());
            childItems.put("3", videos);
        }

        // The stores are closed before the headers are updated; the lists already returned stay
        // usable after closing.
        dbAccessService.close();
        dbAccessBundle.close();
        dbAccessVideos.close();

        // The auto-renew row shows when renewable content (bundles, channels, VOD services) is
        // owned; the videos header shows when any group has items.
        if(bundles.size()>0 || services_live.size()>0 ||services_vod.size()>0 ){
            autoRenewHeader.setVisibility(View.VISIBLE);
            autoRenewSwitch.setVisibility(View.VISIBLE);
            videosHeader.setVisibility(View.VISIBLE);
        }
        if(videos.size()>0){
            videosHeader.setVisibility(View.VISIBLE);
        }
        // The adapter receives the same objects it already holds, which are now refilled.
        adapter.updateData(groups, childItems, this);
    }
    /**
     * Sends the new auto-renew value for every owned order in the local store as one request. With
     * orders 11 and 12 and value "0", the task gets "0" and [{"order_id":"11"},{"order_id":"12"}].
     */
    public void updateAutoRenew(String autoRenewValue) {
        Log.v("OnSwitchSelected", "1");
        try {
            OwnedContentStore dbAccess = new OwnedContentStore(getActivity());
            dbAccess.open();
            ArrayList<OwnedContent> all_owned = dbAccess.getOwnedContents();

            JSONArray ownedContent = new JSONArray();
            for (int i = 0; i < all_owned.size(); i++) {
                OwnedContent g = all_owned.get(i);
                JSONObject cont = new JSONObject();
                cont.put("order_id", g.orderId);
                Log.v("orderid", "orderid " + g.orderId);
                ownedContent.put(cont);
            }

            // This call uses its own callback rather than the fragment, so its result never
            // reaches onResult below; that method handles only the per-item request sent by
            // onSwitchSelected.
            new SubscriptionRenewTask(getActivity(), new StatusCallback() {
                @Override
                public void onResult(String taskLabel, int responseCode, String responseBody) {
                    try {
                        Log.v("Ontaskcomp", "OnSwitchSelectedHeader");
                        // A 200 reply carries one is_renew value and an array of order ids; each
                        // id is written to the store with that value, so with ids 11 and 12 both
                        // rows get the same flag.
                        if (responseCode == 200) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            OwnedContent owned = new OwnedContent();
                            owned.isRenew = responseObject.getString("is_renew");
                            JSONArray orderId = responseObject.getJSONArray("orderid");
                            for (int i = 0; i < orderId.length(); i++) {
                                lastOrderId = orderId.getString(i);
                                owned.orderId = lastOrderId;
                                Log.v("OrderID", "" + owned.orderId);
                                OwnedContentStore dbAccess1 = new OwnedContentStore(getActivity());
                                dbAccess1.open();
                                dbAccess1.updateRenewStatus(owned);
                                dbAccess1.close();
                            }
                            // Saving is_renew under IS_RENEW_KEY keeps the switch state in step on
                            // the next view creation, since onCreateView reads the same key from
                            // the same file.
                            SharedPreferences.Editor prefsEditor = userPrefs.edit();
                            prefsEditor.putString(AppConfig.IS_RENEW_KEY, responseObject.getString("is_renew"));
                            prefsEditor.commit();

                            // The list is emptied before the reload so stale renew states are not
                            // shown while the server reply is parsed.
                            childItems.clear();
                            groups.clear();
                            adapter.notifyDataSetChanged();
                            new ProfileLoadTask().execute();
                        } else {
                            Log.v("Status", "Status: " + responseCode);
                            AppUtils.showErrorDialog(getActivity(), getResources().getString(R.string.autorenew_title_error),
                                    getResources().getString(R.string.autorenew_subtitle_error));
                        }
                    } catch (Exception x) {
                        Log.e("profile Async", "Error!", x);
                    }
                }
            }).execute(autoRenewValue, ownedContent.toString());
            // The JSON payload is logged after the task is started; building the request can
            // throw, in which case the catch below ends the method and nothing is sent.
            Log.v("123", "" + ownedContent.toString());
        } catch (Exception x) {
        }
    }

    void openLiveChannel() {
        // Uses the id set by the last child click, so it must run after the click handler has
        // assigned selectedServiceId.
        AppUtils.openLiveService(getActivity(),selectedServiceId,false);
    }

    /**
     * Sends a renew change for one item by id; the reply returns to onResult here, matched by the
     * SubscriptionRenewTask request name.
     */
    @Override
    public void onSwitchSelected(String id, String renewValue, String OrderId) {

        new SubscriptionRenewTask(getActivity(), this).execute(id, renewValue);
        Log.v("OnSwitchSelected", "2");
    }

    /**
     * Routes task replies by label: renew replies update one order and rebuild the list from local
     * data, upload replies only report errors. Labels matching neither task are ignored.
     */
    @Override
    public void onResult(String taskLabel, int responseCode, String responseBody) {
        if (taskLabel.equals(SubscriptionRenewTask.requestName)) {
            try {
                Log.v("Ontaskcomp", "ontaskcompleted");
                if (responseCode == 200) {
                    JSONObject responseObject = new JSONObject(responseBody);
                    Log.v("Status 200", "Status 200");
                    Log.v("Status 200", "Status 200");
                    OwnedContent owned = new OwnedContent();
                    // A single-item reply has one orderid string and one is_renew value, unlike
                    // the bulk reply, which has an array.
                    owned.orderId = responseObject.getString("orderid");
                    owned.isRenew = responseObject.getString("is_renew");
                    OwnedContentStore dbAccess = new OwnedContentStore(getActivity());
                    dbAccess.open();
                    dbAccess.updateRenewStatus(owned);
                    childItems.clear();
                    groups.clear();
                    // The list is rebuilt from the stores without a server call; refreshListData
                    // opens and closes its own stores, independent of dbAccess here.
                    refreshListData();
                    dbAccess.close();
                } else if (responseCode == 401) {
                    // On failure the adapter redraws from unchanged data, so rows show the state
                    // still held in the store.
                    adapter.notifyDataSetChanged();
                    AppUtils.showUnauthorizedDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 500) {
                    adapter.notifyDataSetChanged();
                    AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    adapter.notifyDataSetChanged();
                    AppUtils.showErrorDialog(getActivity(), getResources().getString(R.string.autorenew_title_error),
                            getResources().getString(R.string.autorenew_subtitle_error));
                }
            } catch (Exception x) {
                Log.e("profile Async", "Error!", x);
            }

        } else if (taskLabel.equals(ProfileImageUploadTask.label)) {
            try {
                // Both 200 and 204 count as a successful upload and are only logged, with no
                // dialog.
                if (responseCode == 200 || responseCode == 204) {
                    Log.v("status ProfileImageUpload", "" + responseCode);
                } else if (responseCode == 401) {
                    // 401 shows the unauthorized dialog, 400 and 500 a server issue message, and
                    // any other code the not-connected message.
                    AppUtils.showUnauthorizedDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception x) {
                Log.e("profile Async", "Error!", x);
            }
        }

    }


    /**
     * Posts the auth token to the profile endpoint off the UI thread and applies the reply on the
     * UI thread. responseCode starts at 0, so a request that throws before a response leaves 0 and
     * ends in the not-connected branch.
     */
    public class ProfileLoadTask extends AsyncTask<String, Void, Void> {

        Dialog progressDialogLoad;
        SharedPreferences mainPrefLoad;
        Activity parentActivity;
        int responseCode = 0;
        String firstParam, secondParam;
        String responseBody = "";

        /**
         * Stores two string arguments on the task; the boolean is not kept.
         */
        public ProfileLoadTask(boolean ls, String first, String second) {
            firstParam = first;
            secondParam = second;

        }

        public ProfileLoadTask() {
            firstParam = "";
            secondParam = "";

        }

        /**
         * Runs off the UI thread and only fills responseCode and responseBody; all parsing and
         * view updates wait for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                // mainPrefLoad is read here but loaded in onPreExecute, which runs first on the UI
                // thread.
                String auth = mainPrefLoad.getString("auth", "");
                String taskUrl = AppConfig.USER_PROFILE_URL;
                URL url = new URL(taskUrl);
                Map<String, String> apiParam = new LinkedHashMap<String, String>();

                // With no stored token the body is empty and neither parameter is sent.
                if (!auth.equals("")) {
                    apiParam.put("auth", auth);
                    apiParam.put("is_full", "0");
                }


                // Builds a form body in insertion order, which LinkedHashMap keeps: a token "a b"
                // becomes auth=a+b&is_full=0, since URLEncoder turns a space into a plus sign.
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : apiParam.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                // The cast requires an https URL; an http one throws, and the catch leaves
                // responseCode at 0.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Getting the output stream opens the connection, so the later connect call has no
                // further effect.
                conn.getOutputStream().write(postDataBytes);
                conn.connect();
                responseCode = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                BufferedInputStream in = null;
                // For any code other than 200 the error stream is read instead, so error bodies
                // are also captured in responseBody.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(conn.getInputStream());
                } else {
                    in = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String result;
                // readLine drops line breaks, so a multi-line body is joined into one string; JSON
                // parsing does not depend on them.
                while ((result = br.readLine()) != null) {
                    sb.append(result);
                }
                responseBody = sb.toString();
                Log.v("profile Response", responseBody);
                return null;
            } catch (Exception ex) {
                Log.e("profile Async", "Error!", ex);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Preferences are loaded and the progress dialog shown on the UI thread before the
            // background request starts.
            mainPrefLoad = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            Log.v("OnPre", "2");
            progressDialogLoad = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(final Void sv) {

            try {
                // The dialog is dismissed first so every branch below, including a parse failure,
                // ends with it closed.
                progressDialogLoad.dismiss();
                // On 200 the list is cleared at once, and the swipe spinner stops before parsing,
                // so it stops even if parsing later fails.
                if (responseCode == 200) {

                    ProfileFragment.this.childItems.clear();
                    ProfileFragment.this.groups.clear();
                    adapter.notifyDataSetChanged();

                    if (refreshing) {
                        refreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }
                    // An empty body leaves the list emptied by the clear above and skips
                    // refreshListData, so the adapter shows an empty list until the next
                    // refresh.
                    if (responseBody.equals("")) {
                        return;
                    }
                    // A non-JSON body throws here; the outer catch logs it and the list stays
                    // empty.
                    JSONObject resposneObject = new JSONObject(responseBody);

                    // A null or missing status ends processing with the list left empty.
                    if (resposneObject.isNull("status")) {
                        return;
                    }

                    // Balance and expiry are stored and shown only outside STATUS_ON "1" mode,
                    // where those views are visible.
                    if (!AppConfig.STATUS_ON.equals("1")) {
                        SharedPreferences.Editor myPrefsEdit = mainPrefLoad.edit();
                        String balance = resposneObject.getJSONObject("msg").getJSONObject("user_account").getString("balance");
                        String expirydate = resposneObject.getJSONObject("msg").getJSONObject("user_account").getString("expires");
                        myPrefsEdit.putString("balance", balance);
                        myPrefsEdit.putString("expirydate", expirydate);
                        balanceText.setText(getResources().getString(R.string.userbalance) + " " + balance);
                        expiryText.setText(getResources().getString(R.string.userexpirydate) + " " + expirydate);
                        myPrefsEdit.commit();
                    }

                    // When owned_devices is present, the device table is cleared and refilled from
                    // it; when absent or null, stored devices stay as they were.
                    if (!resposneObject.getJSONObject("msg").isNull("owned_devices")) {
                        JSONArray owned_devices = resposneObject.getJSONObject("msg").getJSONArray("owned_devices");

                        OwnedDevicesStore dbAccessbb = new OwnedDevicesStore(getActivity());
                        dbAccessbb.open();
                        dbAccessbb.clearOwnedDevices();
                        for (int i1 = 0; i1 < owned_devices.length(); i1++) {
                            JSONObject jsonDevice = owned_devices.getJSONObject(i1);
                            DeviceInfo g = new DeviceInfo();
                            g.deviceId = jsonDevice.getString("device_id");
                            g.deviceType = jsonDevice.getString("device_type");
                            g.deviceOs = jsonDevice.getString("device_os");
                            g.deviceOsVersion = jsonDevice.getString("device_osversion");
                            g.deviceAppVersion = jsonDevice.getString("device_appversion");
                            g.activeDevice = jsonDevice.getString("active_device");
                            dbAccessbb.replaceOwnedDevice(g);
                        }
                        dbAccessbb.close();
                    }


                    // msg must contain current_datetime, user and msisdn; a missing key throws,
                    // and the outer catch then skips owned content and the list rebuild.
                    currentDateTime = resposneObject.getJSONObject("msg").getString("current_datetime").toString();
                    Log.v("date", "" + currentDateTime);
                    final String user = resposneObject.getJSONObject("msg").getString("user");
                    final String msisdn = resposneObject.getJSONObject("msg").getString("msisdn");
                    SharedPreferences.Editor myPrefsEdit = mainPrefLoad.edit();
                    myPrefsEdit.putString("msisdn", msisdn);
                    Log.v("msisdn sharedpref", "" + msisdn);
                    myPrefsEdit.putString("user", user);
                    Log.v("usersss", "" + user);
                    myPrefsEdit.commit();

                    phoneNumberValue.setText(" " + msisdn);
                    accountNumberValue.setText(user);

                    // owned_content is required; the owned table is cleared before the loop, so it
                    // afterwards holds only items from this reply that parsed fully.
                    JSONArray ownedContent = resposneObject.getJSONObject("msg").getJSONArray("owned_content");

                    OwnedContentStore dbAccess = new OwnedContentStore(getActivity());
                    dbAccess.open();
                    dbAccess.clearOwnedContents();
                    for (int i = 0; i < ownedContent.length(); i++) {
                        // a failing item is logged and skipped
                        try {
                            OwnedContent g = new OwnedContent();
                            JSONObject content = ownedContent.getJSONObject(i);
                            g.bundleId = content.getString("bundle_id");
                            g.serviceId = content.getString("service_id");
                            g.objectName = content.getString("object_name");
                            g.expires = content.getString("expires");
                            g.type = content.getString("type");
                            g.isRenew = content.getString("is_renew");
                            g.orderId = content.getString("orderid");
                            g.disconnectTime = content.getString("disconnect_time");
                            g.isDisconnect = content.getString("is_disconnect");
                            g.serviceType = "";
                            String service_id = content.getString("service_id");

                            // replaceOwnedContent at the end of the item is reached only if every
                            // field parsed, so a malformed item leaves no owned row but earlier
                            // catalogue writes for it remain.
                            JSONObject infoObject = content.getJSONObject("info");
                            VideoDatabase dbAccessVideos = new VideoDatabase(getActivity());
                            ServicesDao dbAccessService = new ServicesDao(getActivity());
                            ServicesPricesStore dbAccessSPrice = new ServicesPricesStore(getActivity());
                            dbAccessSPrice.open();
                            dbAccessService.open();
                            dbAccessVideos.open();
                            BundleDao dbAccessBundle = new BundleDao(getActivity());
                            BundlePriceDao dbAccessBundlePrice = new BundlePriceDao(getActivity());
                            dbAccessBundle.open();
                            dbAccessBundlePrice.open();

                            // Types other than video, service and bundle add no catalogue rows,
                            // but their owned row is still saved.
                            if (g.type.equals("video")) {
                                JSONObject jsonVideo = infoObject.getJSONObject("video");
                                VideoInfo v = new VideoInfo();
                                v.videoId = jsonVideo.getString("video_id");
                                v.videoName = jsonVideo.getString("video_name");
                                v.videoTitle = jsonVideo.getString("video_title");
                                v.videoDescription = jsonVideo.getString("video_description");
                                v.videoDuration = jsonVideo.getString("video_duration");
                                v.logo = jsonVideo.getString("logo");
                                v.serviceId = service_id;
                                v.videoPrice = jsonVideo.getString("video_price");
                                v.videoTrailer = jsonVideo.getString("video_trailer");
                                v.isTrailer = jsonVideo.getString("is_trailer");
                                v.status = jsonVideo.getString("status");
                                v.isHotnew = jsonVideo.getString("is_hotnew");
                                v.oldVideoPrice = jsonVideo.getString("old_video_price");
                                v.favId = jsonVideo.getString("fav_id");
                                v.isFav = jsonVideo.getString("is_fav");
                                v.logoBig = jsonVideo.getString("logo_big");

                                v.rating = jsonVideo.getString("rating");
                                v.duration = jsonVideo.getString("duration");
                                Log.v("eeeeee", "videooo11");

                                // The lookup key joins video id and service id with an underscore,
                                // e.g. video 7 in service 3 is looked up as 7_3; an existing video
                                // is not overwritten.
                                VideoInfo videoTemp = dbAccessVideos.getVideoById(v.videoId +"_"+ v.serviceId);
                                if (videoTemp == null) {
                                    // fromSearch "1" marks catalogue rows created here because
                                    // they were missing locally; rows already stored keep their
                                    // own values.
                                    v.fromSearch = "1";
                                    dbAccessVideos.insertVideo(v);

                                    Log.v("From_Search profile videos", "if " + v.fromSearch);

                                }

                                // The parent service of the video is added only when its
                                // service_id is not null, and its prices are then replaced.
                                JSONObject jsonService = infoObject.getJSONObject("service");
                                if (!jsonService.isNull("service_id")) {

                                    ServiceInfo si = new ServiceInfo();
                                    si.id = jsonService.getString("service_id");
                                    si.name = jsonService.getString("service_name");
                                    si.description = jsonService.getString("service_description");
                                    si.type = jsonService.getString("service_type");
                                    si.logo = jsonService.getString("logo");
                                    si.isPpm = jsonService.getString("is_ppm");
                                    si.isPpv = jsonService.getString("is_ppv");
                                    si.isFree = jsonService.getString("is_free");
                                    si.status = jsonService.getString("status");
                                    si.favId = jsonService.getString("fav_id");
                                    si.isFav = jsonService.getString("is_fav");
                                    si.logoBig = jsonService.getString("logo_big");
                                    // service_price is optional; when null, price keeps the
                                    // ServiceInfo default.
                                    if (!jsonService.isNull("service_price")) {
                                        si.price = (jsonService.getString("service_price"));
                                    }
                                    si.link = "";
                                    si.isMovie = jsonService.getString("is_movie");
                                    si.isOwnership = (jsonService.getString("is_ownership"));
                                    si.isHotnew = jsonService.getString("is_hotnew");
                                    si.isVideosParent = jsonService.getString("is_videos_parent");
                                    si.serviceCategorie = jsonService.getString("service_categorie");
                                    // An existing service is left untouched; replaceService runs
                                    // only when the id is not yet stored.
                                    ServiceInfo liveTemp = dbAccessService.getServiceById(si.id);


                                    if (liveTemp == null) {
                                        si.fromSearch = "1";
                                        dbAccessService.replaceService(si);

                                        Log.v("From_Search profile video service live ", "if " + si.fromSearch);

                                    }

                                    // Prices are deleted and reinserted even when the service
                                    // already existed, so stored prices follow the server on each
                                    // load.
                                    JSONArray services_prices = jsonService.getJSONArray("prices");
                                    dbAccessSPrice.deleteServicePricesByService(si.id);

                                    for (int j = 0; j < services_prices.length(); j++) {
                                        JSONObject jsonServicePrice = services_prices.getJSONObject(j);
                                        ServiceItem sPrice = new ServiceItem();
                                        sPrice.serviceId = si.id;
                                        sPrice.balance = jsonServicePrice.getString("balance");
                                        sPrice.duration = jsonServicePrice.getString("duration");
                                        sPrice.disconnectTime = jsonServicePrice.getString("disconnect_time");
                                        sPrice.planModel = jsonServicePrice.getString("plan_model");
                                        sPrice.oldBalance = jsonServicePrice.getString("old_balance");
                                        dbAccessSPrice.replaceServicePrice(sPrice);
                                    }
                                }
                            } else if (g.type.equals("service")) {
                                // Only "live" and "vod" service types are catalogued, with the
                                // same field mapping; any other type stores no service but still
                                // keeps the owned row.
                                if (infoObject.getString("service_type").equals("live")) {
                                    Log.v("live", "12");
                                    ServiceInfo s = new ServiceInfo();
                                    s.id = infoObject.getString("service_id");
                                    s.name = infoObject.getString("service_name");
                                    s.description = infoObject.getString("service_description");
                                    s.type = infoObject.getString("service_type");
                                    s.logo = infoObject.getString("logo");
                                    s.isPpm = infoObject.getString("is_ppm");
                                    s.isPpv = infoObject.getString("is_ppv");
                                    s.isFree = infoObject.getString("is_free");
                                    s.status = infoObject.getString("status");
                                    s.favId = infoObject.getString("fav_id");
                                    s.isFav = infoObject.getString("is_fav");
                                    s.logoBig = infoObject.getString("logo_big");
                                    if (!infoObject.isNull("service_price")) {
                                        s.price = (infoObject.getString("service_price"));
                                    }
                                    s.link = "";
                                    s.isMovie = (infoObject.getString("is_movie"));
                                    s.isOwnership = (infoObject.getString("is_ownership"));
                                    s.isHotnew = infoObject.getString("is_hotnew");
                                    s.isVideosParent = infoObject.getString("is_videos_parent");
                                    s.serviceCategorie = infoObject.getString("service_categorie");
                                    ServiceInfo liveTemp = dbAccessService.getServiceById(s.id);


                                    if (liveTemp == null) {
                                        s.fromSearch = "1";
                                        dbAccessService.replaceService(s);

                                        Log.v("From_Search profile service liveeee", "if " + s.fromSearch);

                                    }


                                    JSONArray services_prices = infoObject.getJSONArray("prices");
                                    dbAccessSPrice.deleteServicePricesByService(s.id);

                                    for (int j = 0; j < services_prices.length(); j++) {
                                        JSONObject jsonServicePrice = services_prices.getJSONObject(j);
                                        ServiceItem sPrice = new ServiceItem();
                                        sPrice.serviceId = s.id;
                                        sPrice.balance = jsonServicePrice.getString("balance");
                                        sPrice.duration = jsonServicePrice.getString("duration");
                                        sPrice.disconnectTime = jsonServicePrice.getString("disconnect_time");
                                        sPrice.planModel = jsonServicePrice.getString("plan_model");
                                        sPrice.oldBalance = jsonServicePrice.getString("old_balance");
                                        dbAccessSPrice.replaceServicePrice(sPrice);
                                    }
                                } else if (infoObject.getString("service_type").equals("vod")) {


                                    // Same mapping as the live branch; only the service_type value
                                    // differs, and the row is inserted only if the id is new.
                                    ServiceInfo s = new ServiceInfo();
                                    s.id = infoObject.getString("service_id");
                                    s.name = infoObject.getString("service_name");
                                    s.description = infoObject.getString("service_description");
                                    s.type = infoObject.getString("service_type");
                                    s.logo = infoObject.getString("logo");
                                    s.isPpm = infoObject.getString("is_ppm");
                                    s.isPpv = infoObject.getString("is_ppv");
                                    s.isFree = infoObject.getString("is_free");
                                    s.status = infoObject.getString("status");
                                    s.favId = infoObject.getString("fav_id");
                                    s.isFav = infoObject.getString("is_fav");
                                    s.logoBig = infoObject.getString("logo_big");

                                    if (!infoObject.isNull("service_price")) {
                                        s.price = (infoObject.getString("service_price"));
                                    }
                                    s.link = "";
                                    s.isMovie = (infoObject.getString("is_movie"));
                                    s.isOwnership = (infoObject.getString("is_ownership"));
                                    s.isHotnew = infoObject.getString("is_hotnew");
                                    s.isVideosParent = infoObject.getString("is_videos_parent");
                                    s.serviceCategorie = infoObject.getString("service_categorie");
                                    ServiceInfo liveTemp = dbAccessService.getServiceById(s.id);


                                    if (liveTemp == null) {
                                        s.fromSearch = "1";
                                        dbAccessService.replaceService(s);

                                        Log.v("From_Search profile service live", "if " + s.fromSearch);

                                    }

                                    // As for live services, prices are replaced on every load
                                    // whether or not the service row already existed.
                                    JSONArray services_prices = infoObject.getJSONArray("prices");
                                    dbAccessSPrice.deleteServicePricesByService(s.id);

                                    for (int j = 0; j < services_prices.length(); j++) {
                                        JSONObject jsonServicePrice = services_prices.getJSONObject(j);
                                        ServiceItem sPrice = new ServiceItem();
                                        sPrice.serviceId = s.id;
                                        sPrice.balance = jsonServicePrice.getString("balance");
                                        sPrice.duration = jsonServicePrice.getString("duration");
                                        sPrice.disconnectTime = jsonServicePrice.getString("disconnect_time");
                                        sPrice.planModel = jsonServicePrice.getString("plan_model");
                                        sPrice.oldBalance = jsonServicePrice.getString("old_balance");
                                        dbAccessSPrice.replaceServicePrice(sPrice);
                                    }
                                }
                            } else if (g.type.equals("bundle")) {
                                // Bundles are inserted only if missing, while their prices are
                                // deleted and reinserted with insertPrice on each load.
                                BundleInfo b = new BundleInfo();
                                b.id = infoObject.getString("bundle_id");
                                b.name = infoObject.getString("bundle_name");
                                b.description = infoObject.getString("bundle_description");
                                b.logo = infoObject.getString("logo");
                                b.status = infoObject.getString("status");
                                b.isHotnew = infoObject.getString("is_hotnew");
                                b.logoBig = infoObject.getString("logo_big");

                                BundleInfo bundleSaved = dbAccessBundle.getBundle(b.id);

                                if (bundleSaved == null) {
                                    b.fromSearch = "1";
                                    dbAccessBundle.insertBundle(b);
                                    Log.v("From_Search profile bundle", "if " + b.fromSearch);
                                }

                                JSONArray bundle_prices = infoObject.getJSONArray("prices");
                                dbAccessBundlePrice.deleteByBundleId(b.id);
                                for (int j = 0; j < bundle_prices.length(); j++) {
                                    BundlePrice bPrice = new BundlePrice();
                                    bPrice.balance = bundle_prices.getJSONObject(j).getString("balance");
                                    bPrice.duration = bundle_prices.getJSONObject(j).getString("duration");
                                    bPrice.disconnectTime = bundle_prices.getJSONObject(j).getString("disconnect_time");
                                    bPrice.planModel = bundle_prices.getJSONObject(j).getString("plan_model");
                                    bPrice.oldBalance = bundle_prices.getJSONObject(j).getString("old_balance");
                                    bPrice.bundleId = b.id;
                                    dbAccessBundlePrice.insertPrice(bPrice);

                                }
                            }
                            dbAccessVideos.close();
                            dbAccessSPrice.close();
                            dbAccessService.close();
                            dbAccessBundle.close();
                            dbAccessBundlePrice.close();
                            // The owned row is written after its catalogue rows, so
                            // refreshListData can join owned content to stored bundles, services
                            // and videos.
                            dbAccess.replaceOwnedContent(g);
                        } catch (Exception ex) {
                            Log.e("profile Async", "Error!", ex);
                        }
                    }
                    dbAccess.close();

                    // The list is rebuilt from the stores once all items are processed; groups and
                    // childItems were cleared at the top of this branch.
                    refreshListData();
                } else if (responseCode == 401) {
                    // Every error branch stops the swipe spinner only if a swipe started this
                    // load, then shows its dialog.
                    if (refreshing) {
                        refreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }
                     AppUtils.showUnauthorizedDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    // 400 and 500 are both reported as a server issue.
                    if (refreshing) {
                        refreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }
                    AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    // Any other code lands here, including 0 when the request threw before a
                    // response.
                    if (refreshing) {
                        refreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }
                    AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {
                // A failure while applying a 200 reply is only logged; the dialog is already
                // closed and the spinner already stopped.
                Log.e("profile Async", "Error!", ex);
            }
        }

    }


    /**
     * Drops the list and adapter references when the fragment is destroyed; the same two fields
     * are cleared again in onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "Profile onDestroy");

        expandableList = null;
        adapter = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("OnDetach", "Profile");

        expandableList = null;
        adapter = null;
        Log.v("OnDetach", "Profile1");
    }

    /**
     * Unregisters the search receiver that onResume registers, so each pause matches one earlier
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("Fragment Profile", "onPause");
        getActivity().unregisterReceiver(searchReceiver);

    }

    /**
     * Reloads the profile when shouldRefresh was set, then listens for search broadcasts while the
     * fragment is visible.
     */
    @Override
    public void onResume() {
        Log.v("Profile onResume", "Profile onResume");
        if (shouldRefresh) {
            new ProfileLoadTask().execute();
        }
        shouldRefresh = false;


        // The filter matches the MainActivity search tag action with the default category; only
        // broadcasts carrying both reach searchReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.searchFragmentTag);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, intentFilter);
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Filters the owned list by a query sent through a broadcast; extras without a searchquery key
     * are ignored.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            if (extras.containsKey("searchquery")) {

                String searchquery = extras.getString("searchquery");
                // An empty query restores the full owned list through refreshListData after
                // clearing both collections.
                if (searchquery.equals("")) {
                    groups.clear();
                    childItems.clear();
                    Log.v("onReceive", "searchquery.equals(\"\")");
                    refreshListData();
                } else {
                    Log.v("onReceive", "!!!!!!!!!!!!!!!! searchquery.equals(\"\")");

                    // A non-empty query repeats the grouping of refreshListData with the search
                    // queries of each store; group titles here are fixed English strings rather
                    // than resources.
                    BundleDao dbAccessBundle = new BundleDao(getActivity());
                    ServicesDao dbAccessService = new ServicesDao(getActivity());
                    VideoDatabase dbAccessVideos = new VideoDatabase(getActivity());

                    dbAccessService.open();
                    dbAccessBundle.open();
                    dbAccessVideos.open();

                    ArrayList<Object[]> services_live = null;
                    ArrayList<Object[]> services_vod = null;
                    ArrayList<Object[]> bundles = null;
                    ArrayList<Object[]> videos = null;
                    groups.clear();
                    childItems.clear();


                    bundles = dbAccessBundle.searchOwnedContent(searchquery);
                    if (bundles.size() > 0) {
                        Log.v("FillListViewData", "4");
                        ContentGroup contentGroup = new ContentGroup();
                        contentGroup.id = "0";
                        contentGroup.title = "Bundles";
                        groups.add(contentGroup);
                        childItems.put("0", bundles);
                    }

                    //search services_live in local database
                    services_live = dbAccessService.searchOwnedLiveServices(searchquery);
                    if (services_live.size() > 0) {
                        Log.v("FillListViewData", "5");
                        ContentGroup contentGroup = new ContentGroup();
                        contentGroup.id = "1";
                        contentGroup.title = "Channels";
                        groups.add(contentGroup);
                        childItems.put("1", services_live);
                    }

                    services_vod = dbAccessService.searchOwnedVodServices(searchquery);
                    if (services_vod.size() > 0) {
                        ContentGroup contentGroup = new ContentGroup();
                        contentGroup.id = "2";
                        contentGroup.title = "VOD";
                        groups.add(contentGroup);
                        childItems.put("2", services_vod);
                    }

                    // Videos are matched with searchUnlockedOwnedVideos, while channels, VOD and
                    // bundles use their owned-content searches.
                    videos = dbAccessVideos.searchUnlockedOwnedVideos(searchquery);
                    if (videos.size() > 0) {
                        Log.v("FillListViewData", "7");
                        ContentGroup contentGroup = new ContentGroup();
                        contentGroup.id = "3";
                        contentGroup.title = "Videos";
                        groups.add(contentGroup);
                        childItems.put("3", videos);
                    }

                    dbAccessService.close();
                    dbAccessBundle.close();
                    dbAccessVideos.close();
                    // Each resulting group is expanded; a query matching one channel gives groups
                    // ["1"], and group 0 is expanded.
                    adapter.updateData(groups, childItems, ProfileFragment.this);
                    for (int i = 0; i < groups.size(); i++) {
                        expandableList.expandGroup(i);
                    }
                }
            }
        }
    };



    /**
     * Moves the profile image by half of the list's visible top edge: a top of 200 places the
     * image at y 100; no change in the top means no move.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Rect r = new Rect();
        view.getLocalVisibleRect(r);
        if (this.scrollOffset != r.top) {
            this.scrollOffset = r.top;
            profileImage.setY((float) ((double) this.scrollOffset / 2d));
        }
    }
    /**
     * Scroll state changes need no handling; only positions matter to the image offset.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
