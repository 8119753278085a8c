/*
 * Binds owned content into an expandable list whose headers are ContentGroup entries and whose
 * rows come from childrenMap, keyed by each group's id. Each row is an Object[] pair: slot 0 holds
 * a BundleInfo, ServiceInfo, VideoInfo or PackageItem, chosen by the group id, and slot 1 holds
 * the OwnedContent. getChildView fills a row with the name, id and logo, a remaining-time line and
 * an expiry line measured against MyContentFragment.currentServerTime. It also sets a renewal
 * switch whose changes go to serverCalls.onSwitchSelected. The track-tint helpers all act on the
 * shared toggleSwitch field, so that field must point at the intended switch before one of them
 * runs.
 */
package com.telrilio.mobile.mycontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.StringPairCallback;

import model.BundleInfo;
import model.ContentGroup;
import model.OwnedContent;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MyContentAdapter extends BaseExpandableListAdapter {

    private ArrayList<PackageTypeModel> items = new ArrayList<>();
    /**
     * The order of this list defines the group positions, and each group's id is the key used to
     * find its rows in childrenMap.
     */
    ArrayList<ContentGroup> groups;
    /**
     * Each row array must hold the item descriptor at index 0 and an OwnedContent at index 1,
     * because getChildView casts both slots by group id.
     */
    HashMap<String, ArrayList<Object[]>> childrenMap;
    Activity activity;
    /**
     * Reassigned on every child bind and on every switch tap; the tint helpers read whichever
     * switch it holds at that moment.
     */
    SwitchCompat toggleSwitch;
    /**
     * Built up per package row of group "4" and then written into that row's disconnect_time view;
     * it is cleared at the start of each such row because the field outlives a single bind.
     */
    String limitsText = "";
    /**
     * Receives the renewal toggles from the row switches; updateData replaces it.
     */
    StringPairCallback serverCalls;

    /**
     * Keeps references to the caller's list and map rather than copies, so changes the caller
     * makes show up at the next refresh.
     */
    public MyContentAdapter(Activity activity, ArrayList<ContentGroup> groups, HashMap<String, ArrayList<Object[]>> childrenMap, StringPairCallback serverCalls) {
        this.serverCalls = serverCalls;
        this.activity = activity;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    /**
     * Swaps in new data and a new callback, then notifies the list so every visible group and row
     * view is requested and bound again.
     */
    public void updateData(ArrayList<ContentGroup> groups, HashMap<String, ArrayList<Object[]>> childrenMap, StringPairCallback serverCalls) {
        this.serverCalls = serverCalls;
        this.groups = groups;
        this.childrenMap = childrenMap;
        notifyDataSetChanged();
    }

    /**
     * Reads the row's pair according to the group id, reuses or inflates the row view, then sets
     * the remaining-time text, the switch, the visibility of each part, the expiry text and the
     * image in that order. Any exception is logged and convertView is returned as it stands, which
     * is still null when the failure happens before inflation.
     */
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        TextView service_id, service_name, duration, disconnect_time;

        String service_code = "";
        String imageUrl = "";
        String serviceid = "";
        String servicename = "";
        ImageView listimage;
        // Derived from OwnedContent.disconnectTime, which is parsed as a count of seconds.
        float remainSecond = 0, remainHour = 0, remainminut = 0;
        try {
            OwnedContent contentInfo = new OwnedContent();
            final ContentGroup group = groups.get(groupPosition);
            // Group ids "0" to "5" each pick the cast of slot 0. An id outside that set leaves the
            // strings empty and contentInfo as a fresh OwnedContent until it is re-read further
            // down.
            if (group.id.equals("0")) {
                BundleInfo b = (BundleInfo) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = b.id;
                servicename = b.name;
                imageUrl = b.logo;
                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                // Example: a disconnectTime of "5400" gives remainSecond 5400, remainHour 1.5 and
                // remainminut 90. Non-numeric text throws NumberFormatException, and the outer
                // catch then skips the rest of the bind.
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes

            } else if (group.id.equals("1")) {
                ServiceInfo s = (ServiceInfo) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = s.id;
                servicename = s.name;
                imageUrl = s.logo;

                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes

            } else if (group.id.equals("2")) {
                ServiceInfo s = (ServiceInfo) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = s.id;
                servicename = s.name;
                imageUrl = s.logo;
                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes
            } else if (group.id.equals("3")) {
                VideoInfo s = (VideoInfo) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = s.videoId;
                servicename = s.videoName;
                imageUrl = s.logo;
                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes

            } else if (group.id.equals("4")) {
                // Reset here so that segments from the previously bound package row do not carry
                // over.
                limitsText = "";
                PackageItem s = (PackageItem) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = s.packageId;
                servicename = s.label;

                // Each PackageTypeModel appends one "label: (count) " segment. For types "0" to
                // "3" the count becomes the unlimited string once vodQuantity reaches
                // AppConfig.MAX_RESULTS, while type "4" always shows vodRemaining. For example, a
                // movie type and a vod type append two segments one after the other.
                for (int i = 0; i < s.types.size(); i++) {
                    PackageTypeModel typeModel = s.types.get(i);

                    if (typeModel.type.equals("0")) {
                        // vodQuantity must be an integer string; parseInt throws otherwise, and
                        // the outer catch abandons the row.
                        if (Integer.parseInt(typeModel.vodQuantity) >= AppConfig.MAX_RESULTS) {
                            limitsText += activity.getResources().getString(R.string.clip) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText += activity.getResources().getString(R.string.clip) + ": (" + typeModel.vodRemaining + ") ";
                        }
                    }
                    if (typeModel.type.equals("1")) {
                        if (Integer.parseInt(typeModel.vodQuantity) >= AppConfig.MAX_RESULTS) {
                            limitsText += activity.getResources().getString(R.string.movie) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText += activity.getResources().getString(R.string.movie) + ": (" + typeModel.vodRemaining + ") ";
                        }
                    }
                    if (typeModel.type.equals("2")) {
                        if (Integer.parseInt(typeModel.vodQuantity) >= AppConfig.MAX_RESULTS) {
                            limitsText += activity.getResources().getString(R.string.episodes) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText += activity.getResources().getString(R.string.episodes) + ": (" + typeModel.vodRemaining + ") ";
                        }
                    }
                    if (typeModel.type.equals("3")) {
                        if (Integer.parseInt(typeModel.vodQuantity) >= AppConfig.MAX_RESULTS) {
                            limitsText += activity.getResources().getString(R.string.plays) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText += activity.getResources().getString(R.string.plays) + ": (" + typeModel.vodRemaining + ") ";
                        }
                    }
                    if (typeModel.type.equals("4")) {
                        limitsText += activity.getResources().getString(R.string.vod) + ": (" + typeModel.vodRemaining + ") ";
                    }
                }

                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes

            } else if (group.id.equals("5")) {
                ServiceInfo s = (ServiceInfo) childrenMap.get(group.id).get(childPosition)[0];
                serviceid = s.id;
                servicename = s.name;
                imageUrl = s.logo;
                contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];
                service_code = contentInfo.orderId;
                String timeleft = contentInfo.disconnectTime;
                remainSecond = Float.parseFloat(timeleft);
                remainHour = Float.parseFloat(timeleft) / 3600;
                remainminut = remainSecond / 60;      // minutes
            }


            // Recycled rows keep their old views, so every field set below must be set on every
            // bind to overwrite the previous row's values.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycontent_row, null);
            }

            CardView card_view = convertView.findViewById(R.id.card_view);
            service_id = convertView.findViewById(R.id.service_id);
            service_name = convertView.findViewById(R.id.service_name);
            listimage = convertView.findViewById(R.id.list_image);
            duration = convertView.findViewById(R.id.duration);
            disconnect_time = convertView.findViewById(R.id.disconnect_time);
            // Traces: 1800 s gives remainHour 0.5 and shows 30 minutes; 5400 s gives remainHour
            // 1.5 and remainminut 90, which leaves 30 after % 60 and shows 1 hour 30 minutes; 7200
            // s leaves 0 after % 60 and shows 2 hours only.
            if (remainHour < 1) {
                disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration) + " " + Math.round(remainminut) + " " + activity.getResources().getString(R.string.minutes));
            } else {

                if (remainminut % 60 > 0) {
                    disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration) + " " + (int) remainHour + " " + activity.getResources().getString(R.string.hours) + " " + String.valueOf(Math.round(remainminut % 60)) + " " + activity.getResources().getString(R.string.minutes));
                } else {
                    disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration) + " " + (int) remainHour + " " + activity.getResources().getString(R.string.hours));
                }
            }
            // Hidden by default; it becomes visible only when isDisconnect is "1", and for group
            // "4" by the expiry rule further down.
            disconnect_time.setVisibility(View.GONE);


            TextView onetimetext = convertView.findViewById(R.id.text);

            toggleSwitch = convertView.findViewById(R.id.switch1);
            // The listener is cleared before setChecked, so that setting this row's state does not
            // fire a recycled row's listener and send a server call.
            toggleSwitch.setOnCheckedChangeListener(null);

            if (contentInfo.isDisconnect.equals("1")) {
                disconnect_time.setVisibility(View.VISIBLE);
            }
            // An isRenew of "1" means the switch is on with a green track; any other value means
            // off with a red track. BlendModeColorFilter exists only from Android 10 (API Q),
            // hence the version split.
            if (!contentInfo.isRenew.equals("1")) {
                toggleSwitch.setChecked(false);// switch is OFF
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    applyRedTrackBlend(); // use blendmode in Android 10 and above.
                } else {
                    applyRedTrackColor(); //use porterduff in lower versions.
                }

            } else {
                toggleSwitch.setChecked(true); // switch is ON
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    applyGreenTrackBlend(); // use blendmode in Android 10 and above.
                }else{
                    applyGreenTrackColor(); //use porterduff in lower versions.
                }
            }
            // Captured as final so that each row's listener sends its own order id together with
            // its own group id.
            final String id = service_code;
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Points the shared field at the tapped switch, so the tint helpers color that
                    // switch and not the last bound row.
                    toggleSwitch = (SwitchCompat) buttonView;
                    if (AppUtils.isNetworkConnected(activity)) {
                        if (isChecked) {
                            // The callback receives the id, then "1" to activate or "0" to
                            // deactivate, then the group type.
                            serverCalls.onSwitchSelected(id, "1", group.id);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                applyGreenTrackBlend(); // use blendmode in Android 10 and above.
                            }else{
                                applyGreenTrackColor(); //use porterduff in lower versions.
                            }

                        } else {
                            serverCalls.onSwitchSelected(id, "0", group.id);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                applyRedTrackBlend();  // use blendmode in Android 10 and above.
                            }else{
                                applyRedTrackColor(); //use porterduff in lower versions.
                            }
                        }
                    } else {
                        // Without a network the switch is put back to its previous state, the tint
                        // is left unchanged and no server call is made.
                        toggleSwitch.setChecked(!isChecked);
                        AppUtils.showWifiFirstAccessDialog(activity);
                    }
                }
            });
            duration.setVisibility(View.VISIBLE);

            // Re-reads slot 1 of the pair; for the matched group ids this is the same object
            // already read above.
            contentInfo = (OwnedContent) childrenMap.get(group.id).get(childPosition)[1];

            // Group "3" never shows the switch. All other groups hide the switch and its label
            // when oneTime is "1", because such an item has nothing to renew.
            if (group.id.equals("2")) {
                duration.setVisibility(View.VISIBLE);
                if (contentInfo.oneTime.equals("1")) {
                    toggleSwitch.setVisibility(View.GONE);
                    onetimetext.setVisibility(View.GONE);
                } else {
                    toggleSwitch.setVisibility(View.VISIBLE);
                    onetimetext.setVisibility(View.VISIBLE);
                }
            } else if (group.id.equals("3")) {
                duration.setVisibility(View.VISIBLE);
                toggleSwitch.setVisibility(View.GONE);
                onetimetext.setVisibility(View.GONE);
            } else {
                duration.setVisibility(View.VISIBLE);

                if (contentInfo.oneTime.equals("1")) {
                    toggleSwitch.setVisibility(View.GONE);
                    onetimetext.setVisibility(View.GONE);
                } else {
                    toggleSwitch.setVisibility(View.VISIBLE);
                    onetimetext.setVisibility(View.VISIBLE);
                }
            }

            Log.v("one_time", contentInfo.oneTime + "");
            try {
                String date = "";
                // Cleared first so that a parse failure below leaves the line blank instead of
                // showing the text from a recycled row.
                duration.setText("");

                // Both dates are parsed with the same pattern and the same default time zone, so
                // the zone offset cancels out in the difference.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date cdate = new Date();
                Date pdate = simpleDateFormat.parse(contentInfo.expires);
                Calendar calend = Calendar.getInstance();
                calend.setTime(pdate);

                Date nowpdate = new Date();
                Date cmdate = simpleDateFormat.parse(MyContentFragment.currentServerTime);
                Calendar cmcal = Calendar.getInstance();
                cmcal.setTime(cmdate);

                // time left until expiry, measured from the current date kept by the screen
                long diff = calend.getTimeInMillis() - cmcal.getTimeInMillis();

                // Integer division truncates toward zero. Example: a diff of 26 h 30 min
                // (95,400,000 ms) gives diffDays 1, diffHours 26 and diffMinute 1590, which the
                // day branch shows as 1 day 2 hours.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                long diffHours = diff / (60 * 60 * 1000);
                long diffMinute = diff / (60 * 1000);

                duration.setTextColor(ContextCompat.getColor(activity, R.color.white));
                // Video items check for the all-zero date and use the sign of diff for expiry.
                // Other items decide by diffDays and diffMinute instead.
                if (contentInfo.type.equals("video")) {
                    // Matches the literal expires string, so an item with this value shows no
                    // duration line at all.
                    if (contentInfo.expires.equals("0000-00-00 00:00:00")) {
                        date = activity.getResources().getString(R.string.permanent_access);
                        duration.setVisibility(View.GONE);
                    } else {
                        // Covers the case of less than one day left. Example: 45 minutes left
                        // gives diffHours 0 and shows 45 minutes; 3 h 20 min gives diffMinute 200,
                        // and 200 % 60 is 20.
                        if (diffDays == 0 && diff >= 0) {
                            if (diffHours < 1) {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffMinute + " " + activity.getResources().getString(R.string.minutes);
                            } else {
                                if (diffMinute % 60 > 0) {
                                    date = activity.getResources().getString(R.string.expiered_within) + " " + diffHours + " " + activity.getResources().getString(R.string.hours) + " " + diffMinute % 60 + " " + activity.getResources().getString(R.string.minutes);
                                } else {
                                    date = activity.getResources().getString(R.string.expiered_within) + " " + diffHours + " " + activity.getResources().getString(R.string.hours);
                                }
                            }
                        } else if (diffDays > 0) {
                            if (diffHours % 24 > 0) {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffDays + " " + activity.getResources().getString(R.string.days) + " " + diffHours % 24 + " " + activity.getResources().getString(R.string.hours);
                            } else {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffDays + " " + activity.getResources().getString(R.string.days);
                            }
                        } else if (diff < 0) {
                            cdate = new Date();
                            date = new SimpleDateFormat("dd-MM-yyyy").format(pdate);
                            duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            date = activity.getResources().getString(R.string.expiered_withon) + " " + date;
                            disconnect_time.setText("");
                        }
                    }
                } else {
                    // A diffDays of 0 here spans anything strictly between minus one day and plus
                    // one day, so a negative diffMinute marks expiry. Example: a diff of -30 s
                    // still truncates to diffMinute 0 and takes the "0 minutes" branch.
                    if (diffDays == 0) {
                        if (diffHours < 1) {
                            if (diffMinute < 0) {
                                cdate = new Date();
                                date = new SimpleDateFormat("dd-MM-yyyy").format(pdate);
                                duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                date = activity.getResources().getString(R.string.expiered_withon) + " " + date;
                                disconnect_time.setText("");
                            } else {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffMinute + " " + activity.getResources().getString(R.string.minutes);
                            }
                        } else {
                            if (diffMinute % 60 > 0) {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffHours + " " + activity.getResources().getString(R.string.hours) + " " + diffMinute % 60 + " " + activity.getResources().getString(R.string.minutes);
                            } else {
                                date = activity.getResources().getString(R.string.expiered_within) + " " + diffHours + " " + activity.getResources().getString(R.string.hours);
                            }
                        }
                    } else if (diffDays > 0) {
                        if (diffHours % 24 > 0) {
                            date = activity.getResources().getString(R.string.expiered_within) + " " + diffDays + " " + activity.getResources().getString(R.string.days) + " " + diffHours % 24 + " " + activity.getResources().getString(R.string.hours);
                        } else {
                            date = activity.getResources().getString(R.string.expiered_within) + " " + diffDays + " " + activity.getResources().getString(R.string.days);
                        }
                    } else if (diffDays < 0) {
                        cdate = new Date();
                        date = new SimpleDateFormat("dd-MM-yyyy").format(pdate);
                        duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        date = activity.getResources().getString(R.string.expiered_withon) + " " + date;
                        disconnect_time.setText("");
                    }
                }

                // Shown even when date is still empty, which happens for example when a video's
                // diff is zero days but negative.
                duration.setText(date);
                // Package rows reuse disconnect_time for their limitsText and always show the
                // package icon. The line is hidden only once the package has expired within the
                // current day window, that is when diffDays is 0 or less and diffMinute is
                // negative.
                if (group.id.equals("4")) {
                    if (diffDays <= 0) {


                        if (diffMinute < 0) {
                            disconnect_time.setVisibility(View.GONE);
                        } else {
                            disconnect_time.setVisibility(View.VISIBLE);
                        }
                    } else {
                        disconnect_time.setVisibility(View.VISIBLE);
                    }
                    disconnect_time.setText(limitsText);
                    listimage.setImageResource(R.drawable.package_open);
                } else {
                    // Other rows load their logo through the shared image loader with the display
                    // options from MainActivity.
                    MainActivity.imageLoader.displayImage(imageUrl, listimage, MainActivity.displayOptions);
                }
            } catch (Exception e2) {
                Log.v("Convert date Exception", "" + e2.getMessage());
            }
            // Set after the inner try so that the id and name appear even when the date handling
            // fails.
            service_id.setText(serviceid);
            service_name.setText(servicename);
        } catch (Exception e) {
            Log.v("my content EX", "" + e.getMessage());
        }
        return convertView;
    }

    /**
     * A group whose id has no key in childrenMap makes get return null, and the size call then
     * throws.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ContentGroup group = groups.get(groupPosition);
        return childrenMap.get(group.id).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole Object[] pair, not just the descriptor in slot 0.
        return this.childrenMap.get(this.groups.get(groupPosition).id).get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            final ContentGroup group = groups.get(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycontent_header, null);

            }

            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setText(group.title);

            ImageView list_image = convertView.findViewById(R.id.arrow_indicater);

            if (isExpanded) {
                list_image.setImageResource(R.drawable.arrow_down);
            } else {
                list_image.setImageResource(R.drawable.arrow_up);
            }
        } catch (Exception e) {
            Log.v("getgroupview", e.getMessage());
        }
        return convertView;
    }

    /**
     * Acts on the toggleSwitch field, which is the switch of the most recently bound row. The
     * listeners first point it at the switch that was tapped.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void applyGreenTrackBlend() {
        // Tints the track green using the SRC_ATOP blend.
        toggleSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(activity, R.color.green), BlendMode.SRC_ATOP));
    }

    /**
     * Below Android 10 the track is tinted with the int-and-PorterDuff overload and SRC_IN.
     */
    public void applyGreenTrackColor() {
        toggleSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.green), PorterDuff.Mode.SRC_IN);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void applyRedTrackBlend() {
        // Red counterpart of the green blend, also with SRC_ATOP.
        toggleSwitch.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(activity, R.color.red), BlendMode.SRC_ATOP));
    }

    /**
     * Red counterpart of the green PorterDuff path, also using SRC_IN.
     */
    public void applyRedTrackColor() {
        toggleSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.red), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean hasStableIds() {
        // Position-based ids change whenever updateData replaces the lists, so they cannot be
        // reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        // Every row accepts selection, whatever its group or its state.
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the ContentGroup itself, so callers can read its id and title.
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The header count follows the current list, which updateData may replace.
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, as with the child ids.
        return groupPosition;
    }
}
