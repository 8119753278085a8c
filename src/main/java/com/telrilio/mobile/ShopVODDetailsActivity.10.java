package com.telrilio.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import model.VideoInfo;
import model.ServiceInfo;
import model.ServiceItem;
import model.PackageItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;

public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback,
        StringQuadCallback {

    RelativeLayout actionLayout;
    AlertDialog dialog;
    TextView titleText, categoryText, durationText, descriptionText;
    ImageView thumbnailImage, posterImage;

    MenuItem menuItem;
    ImageButton backButton, backButton2, backButton3;
    PackagesVodAdapter packageAdapter2;
    ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
    ArrayList<ServiceItem> serviceItems;
    ArrayList<String> labels;

    String serviceId = "";
    String category = "";
    String objectName;
    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo serviceInfo = new ServiceInfo();
    int selectedId;
    int castErrorCount;
    boolean hasPending = false;
    boolean bought = false;
    boolean firstLoad = true;
    ArrayList<PackageItem> packageList = new ArrayList<PackageItem>();
    ArrayList<PackageItem> availablePackages = new ArrayList<PackageItem>();
    String pkgUserId="";

    private long lastClickTime = 0;


    // Requests the content link of a video, stores it and plays it on the cast device if one is connected.
    class PaymentStatusTask extends AsyncTask<String, Void, Void> {
        Activity activity;
        int responseCode = 0;
        String responseString = "";
        SharedPreferences shared;
        Dialog dialog;


        public PaymentStatusTask() {
            shared = getSharedPreferences(AppConfig.PREFS_NAME, 0);
            dialog = AppUtils.createLoadingDialogSafe(ShopVODDetailsActivity.this);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String auth = shared.getString("auth", "");
                if (!auth.equals("")) {


                    // Nothing is sent when the stored "auth" value is empty; responseCode then
                    // stays 0 and onPostExecute falls through to the generic error dialog.
                    URL url = new URL(AppConfig.CONTENT_LINK_URL);
                    // A LinkedHashMap keeps the insertion order, so the form body always lists
                    // auth, service_id, the optional object_name and pkg_usr_id_fk, then video_id.
                    Map<String, Object> postParams = new LinkedHashMap<>();
                    postParams.put("auth", auth);


                    postParams.put("service_id", serviceId);
                    Log.v("service_id", serviceId + "");


                    // objectName has no initial value, so it must be set before the task runs; a
                    // null here throws, is caught below, and no request is made.
                    if (!objectName.equals("")) {
                        postParams.put("object_name", objectName);
                        Log.v("VideoNamee", objectName + "");
                    }
                    // pkg_usr_id_fk is sent only when pkgUserId is non-empty, so an empty value
                    // leaves the field out instead of posting "pkg_usr_id_fk=".
                    if (!pkgUserId.equals(""))
                        {
                            postParams.put("pkg_usr_id_fk",pkgUserId);
                            Log.v("pkg_usr_id_fk",pkgUserId+"");
                        }

                    // params[0] must be present: the task expects to be executed with the video id
                    // as its first argument.
                    postParams.put("video_id", params[0]);
                    Log.v("video_id", params[0] + "");

                    // Each key and value is URL-encoded as UTF-8 and joined with '&', e.g.
                    // service_id=12&video_id=7; values are converted with String.valueOf before
                    // encoding.
                    StringBuilder postData = new StringBuilder();
                    for (Map.Entry<String, Object> param : postParams.entrySet()) {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    byte[] postDataBytes = postData.toString().getBytes("UTF-8");


                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The body is written before connect(); writing to the output stream already
                    // opens the connection, so the later connect() call has no further effect.
                    connection.getOutputStream().write(postDataBytes);

                    connection.connect();
                    responseCode = connection.getResponseCode();


                    StringBuffer buffer = new StringBuffer();
                    InputStream inputStream;

                    // The body is read from the error stream for any code other than 200, so a 400
                    // or 401 still leaves its JSON in responseString for the status branch in
                    // onPostExecute.
                    if (responseCode == HttpsURLConnection.HTTP_OK)
                        inputStream = new BufferedInputStream(connection.getInputStream());
                    else
                        inputStream = new BufferedInputStream(connection.getErrorStream());


                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                    String inputLine = "";
                    while ((inputLine = br.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    responseString = buffer.toString();

                    Log.v("shopvodlllll", responseString + "");


                }
            } catch (Exception ex) {
                // Any failure leaves responseCode at 0, or at the value already read, and
                // onPostExecute decides what to show from that.
                Log.v("MainActivity Async", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();

                // Only a 200 with status "Success" and a non-null "msg" is treated as a content
                // link; a 200 without those fields changes nothing and shows no error.
                if (responseCode == 200) {

                    String link = "";
                    if (!responseString.equals("")) {
                        JSONObject jsonObject = new JSONObject(responseString);

                        if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("Success") && !jsonObject.isNull("msg")) {

                            // An empty packageUserId stores the link as a service record;
                            // otherwise the video is marked "unlocked" in the video database and
                            // reread under the key videoId + "_" + serviceId.
                            if (videoInfo.packageUserId.equals("")) {
                                ServiceDatabase database = new ServiceDatabase(ShopVODDetailsActivity.this);
                                database.open();
                                ServiceInfo serv = new ServiceInfo();
                                serv.serviceId = serviceId;
                                serv.message = jsonObject.getString("msg");
                                link = serv.message;
                                database.insertService(serv);
                                serviceInfo = database.getServiceById(serviceId);
                                database.close();
                            } else {
                                VideoDatabase vDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                vDatabase.open();
                                videoInfo.status = "unlocked";
                                ServiceDatabase database = new ServiceDatabase(ShopVODDetailsActivity.this);
                                database.open();

                                ServiceInfo serv = new ServiceInfo();
                                serv.serviceId = serviceId;
                                serv.message = jsonObject.getString("msg");
                                link = serv.message;
                                vDatabase.updateStatus(videoInfo);
                                serviceInfo = database.getServiceById(serviceId);
                                // The reread uses serviceId, while the locked branch below builds
                                // the key from videoInfo.serviceId; both must match the key used
                                // when the video was stored.
                                videoInfo = vDatabase.getVideoById(videoInfo.videoId + "_" + serviceId);
                                Log.v("serv.link", serviceInfo.message + "");


                                database.close();
                                vDatabase.close();

                            }
                            /*GO TO PLAYER*/

                            try {

                                // After one cast failure castErrorCount becomes -1 and cast
                                // playback is not tried again for the life of this activity.
                                if (castErrorCount == 0) {
                                    if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                        int message = remoteMediaClient.getPlayerState();
                                        // A new load is sent unless the receiver already holds
                                        // this same link and is not idle; in that case only the
                                        // expanded controls are opened.
                                        if (!(remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null && link.equals(remoteMediaClient
                                                .getMediaInfo().getContentId())) || message == MediaStatus.PLAYER_STATE_IDLE) {
                                            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                            mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.title);
                                            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                            mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.imageUrl)));
                                            mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.imageUrl)));
                                            Log.v("serv.link URL", link);
                                            MediaInfo mediaInfo = new MediaInfo.Builder(link)
                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                    .setContentType("videos/mp4")
                                                    .setMetadata(mediaMetadata)
                                                    .build();


                                            // A new callback is registered on every load and none
                                            // is removed, so each status update from the receiver
                                            // starts ExpandedControlsActivity again for every
                                            // callback added.
                                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                @Override
                                                public void onStatusUpdated() {
                                                    super.onStatusUpdated();
                                                    Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onMetadataUpdated() {
                                                    super.onMetadataUpdated();

                                                }

                                                @Override
                                                public void onQueueStatusUpdated() {
                                                    super.onQueueStatusUpdated();
                                                }

                                                @Override
                                                public void onPreloadStatusUpdated() {
                                                }

                                                @Override
                                                public void onSendingRemoteMediaRequest() {
                                                }

                                                @Override
                                                public void onAdBreakStatusUpdated() {
                                                }
                                            });
                                            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                                                    .setMediaInfo(mediaInfo)
                                                    .setAutoplay(true)
                                                    .setCurrentTime(0).build());
                                        } else {
                                            Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                            startActivity(intent);
                                        }

                                    }

                                }
                            }catch (Exception ex) {
                                castErrorCount = -1;
                            }

                            // hasPending and bought are set even when no cast session exists, so
                            // fillView shows the item as purchased whether or not playback
                            // started.
                            hasPending = true;
                            bought = true;
                            fillView();
                        }
                    }


                } else if (responseCode == 204 || responseCode == 400 || responseCode == 401) {

                    if (!responseString.equals(""))
                        if (!new JSONObject(responseString).isNull("status"))
                            if (!videoInfo.packageUserId.equals("")) {
                                VideoDatabase vDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                vDatabase.open();
                                videoInfo = vDatabase.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId);
                                // getVideoById can return null here, which is why videoInfo is
                                // checked before it is relocked.
                                if (videoInfo != null) {
                                    videoInfo.status = "locked";
                                    vDatabase.updateStatus(videoInfo);
                                    Log.v("onPostExecute", " " + videoInfo.status.toString());
                                }
                                vDatabase.close();
                                fillView();
                            }

                } else {
                    AppUtils.showGenericErrorDialog(ShopVODDetailsActivity.this);
                    Log.v("Shop", "1");
                }
            } catch (Exception ex) {
                android.util.Log.v("Catch Shop", "1");
            }


        }


    }

    /**
     * Opens the dialog that lists purchased packages matching the service type; the
     * isPackageSelected argument is not read.
     */
    void showPlanDialog(boolean isPackageSelected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
        View convertView = (View) ShopVODDetailsActivity.this.getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
        builder.setView(convertView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ServiceDatabase database = new ServiceDatabase(ShopVODDetailsActivity.this);
        database.open();
        // The service is reread from the database so that serviceInfo.type matches what was stored
        // before the labels and packages are chosen.
        serviceInfo = database.getServiceById(serviceId);
        database.close();


        TextView header = (TextView) convertView.findViewById(R.id.packagetext);


        TextView moviecost = (TextView) convertView.findViewById(R.id.movie_text);
        TextView movieBalacneText = (TextView) convertView.findViewById(R.id.movie_desc);

        ListView packageListView = (ListView) convertView.findViewById(R.id.packagelist);
        packageListView.setFocusableInTouchMode(true);
        packageListView.setFocusable(true);

        // Types "0" to "3" map to clips, movies, episodes and plays; any other type leaves the
        // label as just "1".
        String VodType = "";
        if (serviceInfo.type.equals("0"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.clips);
        if (serviceInfo.type.equals("1"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.movies);
        if (serviceInfo.type.equals("2"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.episodes);
        if (serviceInfo.type.equals("3"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.plays);


        SpannableString str = new SpannableString("1" + VodType);
        // Only the first character, the "1", is enlarged by 1.5 times and drawn in white.
        str.setSpan(new RelativeSizeSpan(1.50f), 0, 1, 0);
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);
        moviecost.setText(str);
        movieBalacneText.setText(this.getResources().getString(R.string.deducted_from));
        header.setText(this.getResources().getString(R.string.owenedpackages));

        ImageView iv = (ImageView) convertView.findViewById(R.id.movie_image);

        MainActivity.imageLoader.displayImage(videoInfo.imageUrl, iv, MainActivity.displayOptions);


        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        // packageList is cleared and refilled rather than replaced, so the list object handed to
        // the adapter is always this same field.
        packageList.clear();
        availablePackages = packageDao.getPurchasedPackagesByType(serviceInfo.type);
        packageList.addAll(availablePackages);
        packageDao.close();


        packageAdapter2 = new PackagesVodAdapter(this, packageList, ShopVODDetailsActivity.this, serviceInfo.type);
        packageListView.setAdapter(packageAdapter2);


    }

    /**
     * The duration argument is passed on unchanged to the trailer player together with this
     * service id and the video title.
     */
    void showPurchaseAlert(String duration) {
        AppUtils.openTrailerPlayer(this, serviceId, duration, videoInfo.title);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
