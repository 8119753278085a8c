/*
 * Feeds an expandable list of owned content, where each ContentGroup header expands into rows
 * taken from a map keyed by the group's id. Each row is an Object[] pair: a catalogue item
 * (BundleInfo, ServiceInfo or VideoInfo, depending on the group) and its OwnedContent record.
 * getChildView reuses or inflates a row and fills in names, the logo, the remaining disconnect
 * time and an expiry countdown measured against ProfileFragment.currentDateTime. It also wires an
 * auto-renew switch that reports each toggle through the StringPairCallback. updateData swaps the
 * groups, the map and the callback, then forces a redraw, so the group list and the map must
 * always agree on ids.
 */
package com.telrilio.mobile.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.StringPairCallback;

import model.BundleInfo;
import model.ContentGroup;
import model.OwnedContent;
import model.ServiceInfo;
import model.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OwnedContentAdapter extends BaseExpandableListAdapter
{

    Activity activity;
    ArrayList<ContentGroup> groups;
    /**
     * Keyed by ContentGroup.id; index 0 of each Object[] is the catalogue item and index 1 its
     * OwnedContent; a group whose id has no entry here makes getChildrenCount and getChild throw
     * NullPointerException.
     */
    HashMap<String, ArrayList<Object[]>> childrenByGroup;
    /**
     * Receives switch toggles as (switch text, "1" or "0", group id).
     */
    StringPairCallback serverCalls;

    public OwnedContentAdapter(Activity activity,
                               ArrayList<ContentGroup> groups,
                               HashMap<String, ArrayList<Object[]>> childrenByGroup,StringPairCallback serverCalls)
    {
        // References are stored directly, without copying.
        this.serverCalls=serverCalls;
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    /**
     * Replaces the data and callback, keeping the Activity, then calls notifyDataSetChanged so the
     * list re-queries counts and views.
     */
    public void updateData(ArrayList<ContentGroup> groups,
                           HashMap<String, ArrayList<Object[]>> childrenByGroup,StringPairCallback serverCalls)
    {
        this.serverCalls=serverCalls;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Any exception in the body is logged and the convertView held at that moment is returned,
        // so a failure mid-fill yields a partly filled row.
        try
        {
            // Empty defaults remain when the group id matches none of "0" to "3".
            String serviceName = "", serviceId = "", listImage = "",title="";
            float minutes = 0, hours = 0;
            OwnedContent c = new OwnedContent();
            ContentGroup gh = groups.get(groupPosition);
            // duration is given in seconds
            if (gh.id.equals("0")) {
                // Group "0" pairs a BundleInfo with its OwnedContent; groups "1" and "2" use
                // ServiceInfo the same way.
                BundleInfo s = (BundleInfo) childrenByGroup.get(
                        gh.id).get(childPosition)[0];
                serviceId = s.id;
                serviceName = s.name;
                listImage = s.logo;
                c = (OwnedContent) childrenByGroup.get(
                        gh.id).get(childPosition)[1];
                title = c.objectName;
                // disconnectTime is read as seconds: "5400" gives minutes 90 and hours 1.5.
                // Non-numeric text throws NumberFormatException, which the outer catch absorbs.
                minutes = Float.parseFloat(c.disconnectTime)/60;
                hours = Float.parseFloat(c.disconnectTime)/3600;
            } else if (gh.id.equals("1")) {
                ServiceInfo s = (ServiceInfo) childrenByGroup.get(
                        gh.id).get(childPosition)[0];
                serviceId = s.id;
                serviceName = s.name;
                listImage = s.logo;
                c = (OwnedContent) childrenByGroup.get(
                        gh.id).get(childPosition)[1];
                title = c.objectName;
                minutes = Float.parseFloat(c.disconnectTime)/60;
                hours = Float.parseFloat(c.disconnectTime)/3600;
            } else if (gh.id.equals("2")) {
                ServiceInfo s = (ServiceInfo) childrenByGroup.get(
                        gh.id).get(childPosition)[0];
                serviceId = s.id;
                serviceName = s.name;
                listImage = s.logo;
                c = (OwnedContent) childrenByGroup.get(
                        gh.id).get(childPosition)[1];
                title = c.objectName;
                minutes = Float.parseFloat(c.disconnectTime)/60;
                hours = Float.parseFloat(c.disconnectTime)/3600;
            } else if (gh.id.equals("3")) {
                // Video rows take id and name from videoId and videoTitle instead of id and name.
                VideoInfo s = (VideoInfo) childrenByGroup.get(
                        gh.id).get(childPosition)[0];
                serviceId = s.videoId;
                serviceName = s.videoTitle;
                listImage = s.logo;
                c = (OwnedContent) childrenByGroup.get(
                        gh.id).get(childPosition)[1];
                title = c.objectName;
                minutes = Float.parseFloat(c.disconnectTime)/60;
                hours = Float.parseFloat(c.disconnectTime)/3600;
            }
            // Rows are recycled, so every view state set below must be set on each call, not only
            // on first inflation.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ownedcontent_row, null);
            }

            final TextView serviceIdText = (TextView) convertView
                    .findViewById(R.id.service_id);
            final TextView serviceNameText = (TextView) convertView
                    .findViewById(R.id.service_name);
            final ImageView listImageView = (ImageView) convertView
                    .findViewById(R.id.list_image);
            final TextView date = (TextView) convertView.findViewById(R.id.duration);

            final TextView durationText = (TextView) convertView.findViewById(R.id.disconnect_time);

            // Under one hour, whole minutes are shown (59.6 shows 60); otherwise hours to one
            // decimal, so 1.26 becomes round(12.6)=13, shown as 1.3.
            if (hours < 1) {
                durationText.setText(activity.getResources().getString(
                        R.string.remaining_duration)
                        + " "
                        + String.valueOf(Math.round(minutes))
                        + " "
                        + activity.getResources().getString(
                        R.string.minutes));
            } else {
                durationText.setText(activity.getResources().getString(
                        R.string.remaining_duration) + " " + String.valueOf((double)Math.round(hours * 10) / 10) + " "
                        + activity.getResources().getString(R.string.hours));
            }
            // Hidden by default and shown only when isDisconnect is "1"; groups "2" and "3" hide
            // it again further down.
            durationText.setVisibility(View.GONE);

            final TextView text = (TextView) convertView.findViewById(R.id.text);
            final Switch autoRenewal = (Switch) convertView.findViewById(R.id.switch1);
            autoRenewal.setText(title);
            // The old listener is detached before setChecked, so restoring a recycled row's state
            // from data doesn't fire the previous row's listener and make a server call.
            autoRenewal.setOnCheckedChangeListener(null);

            if(c.isDisconnect.equals("1")){
                durationText.setVisibility(View.VISIBLE);
            }

            if (c.isRenew.equals("1")) {
                autoRenewal.setChecked(true);
            } else {
                autoRenewal.setChecked(false);
            }
            // Final copy so the anonymous listener can capture the group.
            final ContentGroup gh1 = gh;
            autoRenewal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When offline, the toggle is reverted and a dialog is shown instead of
                    // calling the server.
                    if(!AppUtils.isNetworkConnected(activity)){
                        autoRenewal.setChecked(!isChecked);
                        AppUtils.showWifiFirstAccessDialog(activity);
                    } else {
                        if (isChecked) {
                            // The switch text is the OwnedContent objectName set above, so the
                            // callback identifies the item by that title plus the group id; "1"
                            // means renewal on and "0" means off.
                            serverCalls.onSwitchSelected(buttonView.getText().toString(), "1", gh1.id);
                        } else {
                            serverCalls.onSwitchSelected(buttonView.getText().toString(), "0", gh1.id);
                        }
                    }
                }
            });

            date.setVisibility(View.VISIBLE);
            c = (OwnedContent) childrenByGroup.get(
                    gh.id).get(childPosition)[1];
            // Group "2" shows the switch and text but never the disconnect time. Group "3" video
            // rows show only the expiry line. Other groups keep the disconnect-time visibility
            // chosen from isDisconnect.
            if (gh.id.equals("2")) {
                date.setVisibility(View.VISIBLE);
                autoRenewal.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.GONE);
            } else if (gh.id.equals("3")) {
                date.setVisibility(View.VISIBLE);
                autoRenewal.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
            } else {
                date.setVisibility(View.VISIBLE);
                autoRenewal.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }
            // Own try, so a date parse failure leaves the expiry text empty (cleared just below)
            // while the rest of the row is still filled.
            try {
                date.setText("");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date nwDate = new Date();
                Date date1 = simpleDateFormat.parse(c.expires);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                Date nwDate2 = new Date();
                // "Now" is the shared ProfileFragment.currentDateTime parsed with the same
                // pattern, not the device clock.
                nwDate2 = simpleDateFormat.parse(ProfileFragment.currentDateTime);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(nwDate2);
                // time left until expiry in days, hours and minutes
                long noticeDates = (long) ((calendar
                        .getTimeInMillis() - calendar2
                        .getTimeInMillis()) / (1000 * 60 * 60 * 24));
                long noticeTimes = (long) ((calendar
                        .getTimeInMillis() - calendar2
                        .getTimeInMillis()) / (1000 * 60 * 60));
                long noticeMins = (long) ((calendar
                        .getTimeInMillis() - calendar2
                        .getTimeInMillis()) / (1000 * 60));

                // A video whose expiry equals that zero timestamp is treated as permanent: the
                // text is set, but the date view is hidden.
                if (c.type.equals("video") && c.expires.equals("0000-00-00 00:00:00")) {
                    date.setText(activity.getResources()
                            .getString(R.string.permanent_access));
                    date.setVisibility(View.GONE);
                } else if (noticeDates == 0 && noticeMins >= 0) {
                    if (noticeTimes < 1) {
                        date.setText(activity.getResources()
                                .getString(R.string.expiered_within)
                                + " "
                                + noticeMins
                                + " "
                                + activity.getResources().getString(
                                R.string.minutes));

                    } else if (noticeMins%60 > 0) {
                        date.setText(activity.getResources()
                                .getString(R.string.expiered_within)
                                + " "
                                + noticeTimes
                                + " "
                                + activity.getResources().getString(
                                R.string.hours)
                                + " "
                                + noticeMins%60
                                + " "
                                + activity.getResources().getString(
                                R.string.minutes));
                    } else {
                        date.setText(activity.getResources()
                                .getString(R.string.expiered_within)
                                + " "
                                + noticeTimes
                                + " "
                                + activity.getResources().getString(
                                R.string.hours));

                    }

                } else  if (noticeDates > 0) {
                    if (noticeTimes % 24 > 0) {
                        date.setText(activity.getResources()
                                .getString(R.string.expiered_within)
                                + " "
                                + noticeDates
                                + " "
                                + activity.getResources().getString(
                                R.string.days)
                                + " "
                                + noticeTimes
                                % 24
                                + " "
                                + activity.getResources().getString(
                                R.string.hours));

                    } else {
                        date.setText(activity.getResources()
                                .getString(R.string.expiered_within)
                                + " "
                                + noticeDates
                                + " "
                                + activity.getResources().getString(
                                R.string.days));
                    }
                }
            } catch (Exception e) {
                // The expiry text keeps whatever was set before the failure.
                Log.v("Convert date Exception", e.getMessage() + "");
            }

            serviceIdText.setText(serviceId);
            serviceNameText.setText(serviceName);
            // Loads the logo through the shared loader in MainActivity with its shared display
            // options.
            MainActivity.imageLoader.displayImage(listImage, listImageView,
                    MainActivity.displayOptions);
            return convertView;
        } catch (Exception e)
        {
            Log.v("profile", "" + e.getMessage());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ContentGroup gh = groups.get(groupPosition);
        // Row count comes from the map entry for the group's id.
        return childrenByGroup.get(gh.id).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        ContentGroup gh = groups.get(groupPosition);
        // Returns the whole Object[] pair, not just the OwnedContent.
        return childrenByGroup.get(gh.id).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions; hasStableIds returns false, so the list does not rely on
        // them surviving data changes.
        return childPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // On an exception the header is logged and returned as far as it was filled.
        try
        {
            ContentGroup gh = groups.get(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The header row is inflated with a null parent only when no recycled view is
                // given.
                convertView = inflater.inflate(R.layout.ownedcontent_header, null);
            }
            TextView groupHeaderView = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            groupHeaderView.setText(gh.title);
            ImageView indicatorImage = (ImageView) convertView
                    .findViewById(R.id.arrow_indicater);
            // Expanded groups show arrow_down and collapsed ones arrow_up, set on every call
            // because headers are recycled.
            if (isExpanded) {
                indicatorImage.setImageResource(R.drawable.arrow_down);
            } else {
                indicatorImage.setImageResource(R.drawable.arrow_up);
            }

        } catch (Exception e)
        {
            Log.v("getgroupview", e.getMessage());
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they change whenever updateData reorders groups.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child click listeners on the list receive clicks.
        return true;
    }

}
