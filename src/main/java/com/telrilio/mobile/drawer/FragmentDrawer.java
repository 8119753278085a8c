/*
 * Runs the navigation drawer: it inflates a header with a profile picture, the account number and
 * an optional loyalty streak rating, fills a RecyclerView with fixed menu titles, and passes item
 * taps to the listener given to setListener. The host must call setupDrawer to hand over the
 * DrawerLayout and toolbar, because item taps and the devices button close the drawer through the
 * static drawerLayout field. Changing the picture runs as a chain: a permission check, a bottom
 * sheet to pick camera, gallery or removal, the system activity, a uCrop crop, and then saving a
 * JPEG under the app's external files directory. That JPEG is uploaded with
 * ProfileImageUploadTask, whose result comes back through onResult. On create, the current picture
 * is fetched from the server by msisdn with Picasso.
 */
package com.telrilio.mobile.drawer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.telrilio.CameraFiles.CameraFileUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.UserProfileShowDevices;
import com.telrilio.servercalls.ProfileImageUploadTask;
import com.telrilio.servercalls.StatusCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentDrawer extends Fragment implements StatusCallback   {

    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult tell the flows apart only by these values, so they must stay
     * distinct from each other and from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_PICK_IMAGE = 0x261;
    private static final int REQUEST_CAPTURE_IMAGE = 0x262;
    public static final int REQUEST_CAMERA_AND_STORAGE = 0x263;
    public static final int REQUEST_CAMERA = 0x264;
    public static final int REQUEST_STORAGE = 0x265;


    private static String TAG = FragmentDrawer.class.getSimpleName();

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static so the drawer can be reached without a reference to this fragment. It is assigned
     * only in setupDrawer, so closeDrawer and the item and devices click handlers need that call
     * to have run first.
     */
    public static DrawerLayout drawerLayout;
    private View drawerView;
    private RecyclerView recyclerView;
    /**
     * Static handle to the adapter built in onCreateView; refreshMenu and refreshAdapter notify it
     * after drawerItems changes.
     */
    public static NavDrawerAdapter drawerAdapter;
    private String []menuTitles;
    /**
     * Backing list shared with drawerAdapter. loadMenuItems clears and refills this same instance,
     * so the adapter keeps pointing at the list it was given.
     */
    List<DrawerItem> drawerItems=new ArrayList<>();
    private OnDrawerItemClickListener listener;
    SharedPreferences preferences;

    String storedUserId;
    Locale locale;

    Button myDevicesButton;
    ImageView profileImage;
    ImageView profileCameraButton;
    TextView accountNumberText;
    /**
     * Absolute path of the profile JPEG, set by getProfileImageFile. showProfileImage reads it
     * only below KitKat, where the URI is not turned into a file.
     */
    private String currentImagePath = "";

    /**
     * Last URI picked from the gallery, kept so that a uCrop error can fall back to showing and
     * uploading the uncropped image.
     */
    Uri galleryImageUri;

    //Loyalty Streak
    RatingBar ratingBar;
    LinearLayout loyaltyStreakLayout;
    ImageView loyaltyGiftImage;
    View loyaltyView;


    LinearLayout rateDescriptionLayout;
    TextView rateDescriptionText;


    /**
     * Decodes the image behind the URI at full size and shows it in profileImage. Any exception,
     * such as a missing file, is only logged and leaves the old picture in place.
     */
    private void showProfileImage(Uri uri) {
        try{
            File imgFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, CameraFileUtils resolves the URI to a file; older versions
                // ignore the URI and open currentImagePath instead.
                imgFile = CameraFileUtils.getFileFromUri(getActivity(), uri);
            } else{
                imgFile = new File(currentImagePath);
            }

            FileInputStream in = new FileInputStream(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            profileImage.setImageBitmap(bitmap);
        } catch (Exception ex) {
            Log.v("Ex showImage", "" + ex.getMessage());
        }

    }


    /**
     * Names the fixed file profile.jpg inside an APP_NAME folder of the app-specific external
     * files directory and records its path. It creates neither the file nor the folder, and the
     * exists check only prints to standard output.
     */
    private File getProfileImageFile() throws IOException {
        // Create an image file name
        File image = new File(getContext().getExternalFilesDir(null), "/"+AppConfig.APP_NAME+"/profile.jpg");
        System.out.println(""+image.getAbsolutePath());
        if (image.exists()){
            System.out.println("File exists");
        }else {
            System.out.println("File not exists");
        }
        // Keeps the same path as a string so that the pre-KitKat branch of showProfileImage can
        // open it.
        currentImagePath= getContext().getExternalFilesDir(null)+"/"+AppConfig.APP_NAME+"/profile.jpg";
        return image;
    }

    /**
     * Hides the soft keyboard for the focused view. When no focused view with a window token
     * exists, it sets the window's soft input mode to always hidden instead. Errors are logged and
     * swallowed.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = context.getCurrentFocus();
            if (focusedView != null && focusedView.getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            } else {
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }catch (Exception ex){
            Log.v("Ex ", "" + ex.getMessage());
        }
    }

    /**
     * Starts the camera app with EXTRA_OUTPUT pointing at profile.jpg, so the full-size photo is
     * written there. onActivityResult then crops it from that same path when REQUEST_CAPTURE_IMAGE
     * returns.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = getProfileImageFile();
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(getActivity(), "Please take another image");
            return;
        }

        //Opening Camera Screen
        Uri photoURI =  Build.VERSION.SDK_INT>= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                .getPackageName(), photoFile) : Uri.fromFile(photoFile);
        // From Nougat on, FileProvider supplies a content URI with the package name as its
        // authority, which must match a provider declared in the manifest; older versions pass a
        // plain file URI.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                photoURI );

        startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Opens the uCrop screen on uri and writes the cropped result to uri1. Camera shots pass the
     * same URI for both, so the crop overwrites profile.jpg. The result is capped at 300 by 300
     * pixels with a square ratio and a circular dimmed overlay, and returns with
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri, Uri uri1) {
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setRootViewBackgroundColor(ContextCompat.getColor(getContext(), R.color.ToolbarcolorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getContext(), R.color.white));
        options.setToolbarColor(ContextCompat.getColor(getContext(), R.color.ToolbarcolorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.ToolbarcolorPrimary));
        options.setMaxBitmapSize(10000);
        options.setCompressionQuality(100);


        // Passing this fragment to start makes the crop result arrive in this fragment's
        // onActivityResult rather than the activity's.
        UCrop.of(uri, uri1)
                .withOptions(options)
                .withMaxResultSize(300, 300)
                .withAspectRatio(50, 50)
                .start(getContext(), this);
    }

    /**
     * Asks for any openable image through a chooser. From API 19 the extra limits the choice to
     * JPEG and PNG. The chosen URI comes back with REQUEST_PICK_IMAGE.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= 19) {

            // For latest versions API LEVEL 19+
            String[] mimeTypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    /**
     * Receives the upload outcome from ProfileImageUploadTask and ignores calls with any other
     * label. 200 and 204 only log; 401 shows the registration redirect dialog; 400 and 500 show
     * the server issue dialog; every other code shows the not connected dialog.
     */
    @Override
    public void onResult(String callType, int resultCode, String response) {
        if (callType.equals(ProfileImageUploadTask.label)) {
            try {
                if (resultCode == HttpURLConnection.HTTP_OK ||
                        resultCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    Log.v("status", ""+resultCode);
                    Log.v("Image Task", AppConfig.PROFILE_PICTURES_URL
                            + preferences.getString("msisdn", ""));

                } else {
                    if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (resultCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                            resultCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected),
                                getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }
            } catch (Exception ex) {
                Log.e("profile Async", "Error!", ex);
            }
        }

    }

    /**
     * Writes the bitmap to profile.jpg as a JPEG at quality 50, shows it, and starts the upload of
     * that file. Exceptions, for example when the file cannot be opened, are only printed.
     */
    public void saveProfileBitmap(Bitmap bitmap) {
        File profileImageFile = new File(getContext().getExternalFilesDir(null), "/"+
                AppConfig.APP_NAME+"/profile.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(profileImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            profileImage.setImageBitmap(bitmap);
            String profileImageFilePath = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME
                    + "/profile.jpg";
            // The task gets the path as a string and reports back through onResult, because this
            // fragment is passed as its callback.
            new ProfileImageUploadTask(getActivity(), this).execute(profileImageFilePath);
            fos.flush();
            fos.close();
            Log.v("SaveImage",AppConfig.PROFILE_PICTURES_URL + preferences.getString("msisdn", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom sheet built from the profile_image_menun menu, and the id of the chosen item
     * selects camera, gallery or removal. Each branch catches its own exceptions, so a failure is
     * only logged.
     */
    public void showImageSourceDialog() {

        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).
                title(getResources().getString(R.string.select_pic))
                .sheet(R.menu.profile_image_menun)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        switch (item) {
                            case R.id.camera:
                                try {
                                    launchCamera();
                                } catch (Exception ex) {
                                    Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }
                                break;
                            case R.id.gallery:
                                try {
                                    openGallery();

                                } catch (Exception ex) {
                                    Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }
                                break;
                            // Removal swaps in the bundled ppppp drawable and stores it through
                            // saveBitmapToFile, which also uploads it as the new profile image.
                            case R.id.remove:
                                try {
                                    profileImage.setImageBitmap(null);
                                    Drawable anonymousUserImage = ContextCompat.getDrawable(getActivity(),R.drawable.ppppp);
                                    // The cast works only while ppppp is a bitmap resource; any
                                    // other drawable type throws here, and the exception is
                                    // logged.
                                    Bitmap anonymousUserProfileBitmap = ((BitmapDrawable) anonymousUserImage).getBitmap();
                                    saveBitmapToFile(anonymousUserProfileBitmap,"profile.jpg");
                                    profileImage.setImageBitmap(anonymousUserProfileBitmap);
                                } catch (Exception ex) {
                                    Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Deletes any old file with this name in the APP_NAME folder, writes the bitmap as a JPEG at
     * quality 100, shows it, and uploads the file at the profile.jpg path.
     */
    public void saveBitmapToFile(Bitmap bitmap, String fileName) {
        FileOutputStream fos = null;
        File directfile = new File(new File(getContext().getExternalFilesDir(null), "/"+
                AppConfig.APP_NAME+"/"), fileName);
        if (directfile.exists()){
            directfile.delete();
        }
        try {
            fos = new FileOutputStream(directfile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            profileImage.setImageBitmap(bitmap);
            String profileImageFilePath = getContext().getExternalFilesDir(null) + "/" + AppConfig.APP_NAME
                    + "/profile.jpg";

            new ProfileImageUploadTask(getActivity(), this).execute(profileImageFilePath);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the account number when both user and msisdn are stored, then loads the picture from
     * PROFILE_PICTURES_URL plus the msisdn. Picasso's memory and network caches are bypassed for
     * both reading and storing, so each call fetches the server's current copy. ppppp is shown
     * while loading and on error.
     */
    public void loadProfileImage() {
        Log.v("Profile pic param", AppConfig.PROFILE_PICTURES_URL
                + preferences.getString("msisdn", ""));
        // Reads the preferences again so the account number and URL use the latest stored values.
        preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);

        if(preferences.contains("user")&& preferences.contains("msisdn")){
            String accountNumber=preferences.getString("user","");
            accountNumberText.setText(accountNumber);
            Log.v("AccountNumber", " "+accountNumber);
        }
        Picasso.with(getActivity()).load( AppConfig.PROFILE_PICTURES_URL + preferences.getString("msisdn", "")).
                resize(330,330).centerCrop().
                rotate(0, 200, 100).
                placeholder(R.drawable.ppppp).
                error(R.drawable.ppppp).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).
                into(profileImage);
    }

    /**
     * Sets the language code as the default locale and applies it to the activity's resources. An
     * empty code, which is what onAttach passes when nothing is stored, leaves the locale
     * unchanged.
     */
    public void setLanguage(String lang) {
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        locale = new Locale(lang);
        Log.v("changeLang", lang);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getResources().updateConfiguration(config,
                getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Checks the camera and storage permissions. If any is missing, it requests only the missing
     * ones under a request code for that set and returns false, and the flow continues in
     * onRequestPermissionsResult. It returns true only when both are already granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkCameraPermissions(@NonNull Activity activity) {
        // The case where both are denied is tested first, so a single prompt covers both
        // permissions.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                activity.checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAMERA_AND_STORAGE);

            return false;
        } else if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);

            return false;
        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the steps of the picture flow. The checks are separate ifs, and each one matches a
     * single request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The camera wrote straight to profile.jpg, so that file is cropped in place.
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == getActivity().RESULT_OK) {
            Uri uri = Uri.fromFile(new File(getContext().getExternalFilesDir(null),
                    "/"+AppConfig.APP_NAME+"/profile.jpg"));
            startCrop(uri,uri);
        }

        // The cropped image is shown, then decoded into a Bitmap with the API suited to the SDK
        // level (ImageDecoder from 28 on), then saved and uploaded by saveProfileBitmap.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == getActivity().RESULT_OK) {
            if (data != null) {

                final Uri resultUri = UCrop.getOutput(data);

                showProfileImage(resultUri);
                try {
                    Bitmap bitmap;
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), resultUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                    saveProfileBitmap(bitmap);

                } catch (Exception ex) {
                    Log.v("onActivityResult Ex", "" + ex.getMessage());
                }

            }
        }
        // A gallery pick is cropped from its content URI into profile.jpg. getProfileImageFile
        // also refreshes currentImagePath along the way.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == getActivity().RESULT_OK) {
            if (data != null) {
                try {
                    galleryImageUri = data.getData();
                    Uri fromFile = Uri.fromFile(getProfileImageFile());
                    startCrop(galleryImageUri, fromFile);
                } catch (Exception ex) {
                    Log.v("Exception gallery", "" + ex.getMessage());
                }
            }
        }
        // Tested on resultCode alone, whatever the request code. When uCrop reports an error and a
        // gallery URI is stored, the uncropped image is shown, decoded and uploaded instead.
        if (resultCode == UCrop.RESULT_ERROR) {
            try {
                if (galleryImageUri != null) {
                    showProfileImage(galleryImageUri);
                    Bitmap bitmap;
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), galleryImageUri);

                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), galleryImageUri);
                        bitmap = ImageDecoder.decodeBitmap(source);

                    }
                    saveProfileBitmap(bitmap);
                }
            } catch (Exception ex) {
                Log.v("Exception gallery", "" + ex.getMessage());
            }

        }
    }

    /**
     * Applies the stored language before the view is created, so the strings read in onCreateView
     * and loadMenuItems use that locale.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        super.onStart();
        preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setLanguage(preferences.getString(AppConfig.LANGUAGES_KEY, ""));//Set Locale

    }

    public FragmentDrawer() {
    }


    /**
     * Inflates the drawer, binds the header views, sets up the loyalty streak and the menu, wires
     * the click handlers, and starts the profile picture download.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View layout =  inflater.inflate(R.layout.fragment_navigation_drawer_new, container, false);
        myDevicesButton = (Button) layout.findViewById(R.id.my_devices);
        profileImage = (ImageView) layout.findViewById(R.id.profile_image);
        profileCameraButton = (ImageView) layout.findViewById(R.id.profile_camera);
        accountNumberText = (TextView) layout.findViewById(R.id.account_number1);

        preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        storedUserId = preferences.getString(AppConfig.LANGUAGES_KEY, "");

        ratingBar = (RatingBar) layout.findViewById(R.id.rating_indicater);
        loyaltyStreakLayout = (LinearLayout) layout.findViewById(R.id.loyality_streak_linearlayout);
        loyaltyGiftImage = (ImageView) layout.findViewById(R.id.loyality_streak_gift);
        loyaltyView = (View) layout.findViewById(R.id.loyality_streak_view);

        rateDescriptionLayout = (LinearLayout) layout.findViewById(R.id.rate_description_linear);
        rateDescriptionText = (TextView) layout.findViewById(R.id.rate_description);

        // The streak block is shown only when LOYALTY_STREAK_KEY holds "1" and a login counter is
        // stored; otherwise the block and its divider view are hidden.
        String loginStreakCounterString = preferences.getString(AppConfig.LOGIN_COUNTER_KEY, "");
        String loyaltyStreakCounterString = preferences.getString(AppConfig.LOYALTY_STREAK_KEY,"");
        if(loyaltyStreakCounterString.equals("1")) {
            if (!loginStreakCounterString.equals("")) {
                loyaltyView.setVisibility(View.VISIBLE);
                loyaltyStreakLayout.setVisibility(View.VISIBLE);
                // The counter becomes the number of filled stars, and a non-numeric value makes
                // parseInt throw. Counters 0 to 5 each pick a matching text; for example "3" gives
                // three stars and the three text. Any other value leaves the description
                // unchanged.
                int ratingNum = Integer.parseInt(loginStreakCounterString);
                ratingBar.setRating(ratingNum);
                if(loginStreakCounterString.equals("0"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_zero));
                else if(loginStreakCounterString.equals("1"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_one));
                else if(loginStreakCounterString.equals("2"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_two));
                else if(loginStreakCounterString.equals("3"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_three));
                else if(loginStreakCounterString.equals("4"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_four));
                else if(loginStreakCounterString.equals("5"))
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_five));
            } else {
                loyaltyStreakLayout.setVisibility(View.GONE);
                loyaltyView.setVisibility(View.GONE);
            }
        } else {
            loyaltyStreakLayout.setVisibility(View.GONE);
            loyaltyView.setVisibility(View.GONE);
        }
        
        loyaltyGiftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showPurchaseConfirmation(getActivity(), getActivity().getResources().getString(R.string.loyality_streak_title),
                        getActivity().getResources().getString(R.string.loyality_streak_subtitle));
            }
        });

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        // Fills drawerItems before the adapter is built, so the adapter receives a list that
        // already holds the items.
        loadMenuItems();

        drawerAdapter = new NavDrawerAdapter(getActivity() , drawerItems);
        recyclerView.setAdapter(drawerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // RecyclerTouchListener detects taps. The position goes to the listener from setListener,
        // which must be set before the first tap, and then the drawer closes.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
                drawerLayout.closeDrawer(drawerView);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Opens the device list only when a network is connected and otherwise shows the Wi-Fi
        // dialog. The drawer closes in both cases.
        myDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), UserProfileShowDevices.class);
                    startActivity(intent);
                } else {
                    AppUtils.showWifiFirstAccessDialog(getActivity());
                }
                drawerLayout.closeDrawer(drawerView);
            }
        });


        // Changing the picture needs a connection. From Marshmallow on, the runtime permission
        // check comes first; if it has to request permissions, the sheet is shown later from
        // onRequestPermissionsResult.
        profileCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isNetworkConnected(getActivity())) {
                    AppUtils.showNotConnectedDialog(getActivity());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //Camera runtime permissions
                        boolean result = checkCameraPermissions(getActivity());
                        if (result == true) {
                            showImageSourceDialog();
                        }
                    } else {
                        showImageSourceDialog();
                    }
                }
            }
        });
        // Runs after accountNumberText and profileImage are bound, because it writes into both.
        loadProfileImage();

        return layout;
    }


    //After Trigger Permissions event
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the picture flow once the user answers a prompt from checkCameraPermissions.
        // In the combined request, index 0 is camera and index 1 is storage, matching the order in
        // which they were asked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_AND_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                showImageSourceDialog();
            }

            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_DENIED) {
                AppUtils.showPermissionDeniedDialog(getActivity());

            }

            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // If camera is refused but storage is granted, the sheet opens and the denied
                // dialog is shown as well.
                showImageSourceDialog();
                AppUtils.showPermissionDeniedDialog(getActivity());
            }

            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    grantResults[1] == PackageManager.PERMISSION_DENIED) {
                AppUtils.showPermissionDeniedDialog(getActivity());
            }
        }
        else if (requestCode == REQUEST_CAMERA) {
            // A single-permission request continues only if that permission was granted. An empty
            // result, as when the prompt is cancelled, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showImageSourceDialog();
            } else {
                AppUtils.showPermissionDeniedDialog(getActivity());
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showImageSourceDialog();
            } else {
                AppUtils.showPermissionDeniedDialog(getActivity());
            }
        }
    }

    //Load menu items
    public void loadMenuItems(){
        String shareTitle;
        // The text of the share entry depends on the DEFAULT_ONE setting.
        if(AppConfig.DEFAULT_ONE.equals("1"))
            shareTitle = getResources().getString(R.string.share_app_button);
        else
            shareTitle = getResources().getString(R.string.share_app);

        // The order here fixes each item's position, and that position is what onItemClick
        // reports.
        menuTitles = new String[]{ getResources().getString(R.string.home), getResources().getString(R.string.history),
                getResources().getString(R.string.favorites), getResources().getString(R.string.my_content),
                getResources().getString(R.string.feedback), getResources().getString(R.string.settings), getResources().getString(R.string.support),
                shareTitle, getResources().getString(R.string.logout) };


        // Clearing first means each call replaces the nine items rather than appending another
        // nine.
        drawerItems.clear();
        for(int i=0;i<menuTitles.length;i++) {
            // Each item starts unselected, with only its title set.
            DrawerItem item = new DrawerItem();
            item.setTitle(menuTitles[i]);
            drawerItems.add(item);
        }
    }

    //Refresh Menu
    public void refreshMenu() {
        // Rebuilds the titles from the current resources, then tells the adapter that the whole
        // list changed.
        loadMenuItems();
        drawerAdapter.notifyDataSetChanged();
    }


    /**
     * Must be called by the host after the fragment's view exists. It finds the drawer view by
     * fragmentId, stores the DrawerLayout in the static field, and attaches a toggle that keeps
     * MainActivity.drawerOpen and the options menu in step with the drawer.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        FragmentDrawer.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.drawerOpen = false;

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Open handling, including the toggle's own update, runs only once a listener has
                // been set; exceptions are logged.
                try {
                    if (listener != null) {
                        super.onDrawerOpened(drawerView);
                        hideKeyboard(getActivity());
                        MainActivity.drawerOpen = true;
                        getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception ex) {
                    Log.v("opendrawer EX", "" + ex.getMessage());
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer slides: offset 0 gives alpha 1, and fully open
                // at offset 1 gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the current layout pass, when the drawer's
        // state is settled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Turns raw touches on the list into item events: the gesture detector confirms a tap, and the
     * child view under the touch gives the adapter position.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private FragmentDrawer.ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap up marks that ACTION_UP as a completed tap, and that
                    // is when onInterceptTouchEvent reports the click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The detector finds long presses by its own timing, and they are reported
                    // with the child view under the press.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


            // Every event passes through the detector. Returning false never takes over the touch,
            // so the list still scrolls normally.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback used by RecyclerTouchListener; onCreateView leaves the long click empty.
     */
    public static interface ClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void closeDrawer() {
        // Needs setupDrawer to have supplied drawerView and drawerLayout.
        drawerLayout.closeDrawer(drawerView);
    }

    public void refreshAdapter() {
        drawerAdapter.notifyDataSetChanged();
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    public static interface OnDrawerItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives item positions from the drawer list. The open handling in setupDrawer stays idle
     * while this listener is null.
     */
    public void setListener(final OnDrawerItemClickListener listener) {
        this.listener = listener;
    }
}
