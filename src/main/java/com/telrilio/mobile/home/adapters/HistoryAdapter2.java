/*
 * Fills a ListView with purchase-history rows, one per HistoryItem in the list given at
 * construction or later replaced through setItems. For each row, getView opens five database
 * helpers and resolves a display name and image. It checks the item's bundle, service, video-name
 * and package fields in that order, then formats the hour-based duration, writes the balance,
 * order id and payment time, and closes the helpers. Each later match overwrites the name, id text
 * and image set by an earlier one, so a row with several filled fields shows the last one checked,
 * and a package outranks all others.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.database.BundleDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.HistoryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryAdapter2 extends BaseAdapter {

    /**
     * Backing rows: getCount and getView index into this list directly, so it must not be null and
     * positions must fall within its size.
     */
    private ArrayList<HistoryItem> items;
    private Activity activity;
    /**
     * Obtained once from the activity so that getView can inflate rows without looking up the
     * service on each call.
     */
    LayoutInflater inflater;

    public HistoryAdapter2(Activity activity, ArrayList<HistoryItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    /**
     * Replaces the list and tells the attached ListView to redraw with the new rows.
     */
    public void setItems(ArrayList<HistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            // A fresh holder is built on every call and never stored on the row view, so the view
            // lookups below run on every bind, whether or not the row is reused.
            HistoryRowHolder holder = new HistoryRowHolder();

            if (view == null) {
                // Reused rows skip inflation. Balance, duration, name, order id and payment time
                // are rewritten below, but the id text and image change only when one of the four
                // lookups runs.
                view = inflater.inflate(R.layout.history_table_row_new, null);
            }

            holder.serviceId = (TextView) view.findViewById(R.id.serviceid);
            holder.image = (ImageView) view.findViewById(R.id.serviceimage);
            holder.serviceName = (TextView) view.findViewById(R.id.service_namee);
            holder.orderId = (TextView) view.findViewById(R.id.order_idd);
            holder.paidOn = (TextView) view.findViewById(R.id.paid_onn);
            holder.balance = (TextView) view.findViewById(R.id.balance);
            holder.duration = (TextView) view.findViewById(R.id.duration);
            String serviceName = "";

            // Each helper is opened here and closed at the end of the bind, so every bound row
            // costs five open/close cycles; the package-type helper is opened and closed without
            // being queried.
            final BundleDao bd = new BundleDao(activity);
            final ServicesDao sd = new ServicesDao(activity);
            final VodPackageDao vd = new VodPackageDao(activity);
            final VodPackageTypeDao pt = new VodPackageTypeDao(activity);
            final VideoDatabase vidd = new VideoDatabase(activity);

            bd.open();
            sd.open();
            vd.open();
            pt.open();
            vidd.open();

            HistoryItem item = items.get(position);


            sd.getServiceById(item.serviceId);


            // Empty item fields hold the literal text "null", so the checks compare against that
            // string rather than Java null. An unknown bundle falls back to the not-available
            // label and the default logo.
            if (!item.bundleId.equals("null")) {
                if (bd.getBundle(item.bundleId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.bundleId);
                    MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)), holder.image, MainActivity.displayOptions);

                } else {
                    serviceName = bd.getBundle(item.bundleId).name;
                    holder.serviceId.setText(item.bundleId);
                    MainActivity.imageLoader.displayImage(bd.getBundle(item.bundleId).logo, holder.image, MainActivity.displayOptions);

                }
            }
            // Same pattern for a service id; a match here replaces any bundle name, id text and
            // image set above.
            if (!item.serviceId.equals("null")) {
                if (sd.getServiceById(item.serviceId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.serviceId);
                    MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)), holder.image, MainActivity.displayOptions);

                } else {
                    serviceName = sd.getServiceById(item.serviceId).name;
                    holder.serviceId.setText(item.serviceId);
                    MainActivity.imageLoader.displayImage(sd.getServiceById(item.serviceId).logo, holder.image, MainActivity.displayOptions);
                }

            }
            // Videos are looked up by name rather than by id, and the stored video title, not the
            // name, becomes the displayed text.
            if (!item.objectName.equals("null")) {
                if (vidd.getVideoByName(item.objectName) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.objectName);
                    MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)), holder.image, MainActivity.displayOptions);

                } else {
                    serviceName = vidd.getVideoByName(item.objectName).videoTitle;
                    holder.serviceId.setText(item.objectName);
                    MainActivity.imageLoader.displayImage(vidd.getVideoByName(item.objectName).logo, holder.image, MainActivity.displayOptions);
                }
            }
            // Packages show the same open-package drawable whether or not they are found; only the
            // label differs.
            if (!item.packageId.equals("null")) {

                if (vd.getPackageById(item.packageId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.packageId);
                    holder.image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));


                } else {
                    serviceName = vd.getPackageById(item.packageId).label;
                    holder.serviceId.setText(item.packageId);
                    holder.image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));
                }
            }


            // Duration is given in hours: shown as whole days, or as hours when under a day
            float num = Float.parseFloat(item.duration) / 24;
            BigDecimal bg = new BigDecimal(num);
            // Worked example: a duration of "36" gives num 1.5, dym 1, dOnlyy 0.5 and HhourOnly
            // 12, so the row reads "1 days". Once num reaches 1, the fractional day is dropped.
            int dym = (int) num;
            float dOnlyy = num - dym;
            float HhourOnly = 24 * dOnlyy;
            String dm = String.valueOf(dym);
            // Hours are rounded to a whole number: "12" gives num 0.5 and prints "12 hours", while
            // "0.2" prints "0 hours".
            String toPrint = String.format("%.0f", HhourOnly);
            String durationDays2;
            String d = "";
            // A duration of zero shows the permanent-access text. The final else is reached only
            // when num is NaN, since every other float is either below 1 or at least 1.
            if (num == 0.00) {
                d = activity.getResources().getString(R.string.permanent_access);
                durationDays2 = d;
            } else if (num < 1) {
                durationDays2 = toPrint + " " + activity.getResources().getString(R.string.hours);

            } else if (num >= 1) {
                durationDays2 = dm + " " + activity.getResources().getString(R.string.days);
            } else {
                durationDays2 = "";
            }

            // The currency string is appended directly after the balance, with no space between
            // them.
            holder.balance.setText(items.get(position).balance + activity.getResources().getString(R.string.currency));

            holder.duration.setText(durationDays2);

            holder.serviceName.setText(serviceName + " ");
            holder.orderId.setText(" " + items.get(position).orderId + " ");
            holder.paidOn.setText(" " + items.get(position).paidOn + " ");
            bd.close();
            sd.close();
            vd.close();
            pt.close();
            vidd.close();

        } catch (Exception e) {
            // Any failure, such as a duration that does not parse as a float, is logged, and the
            // row is returned with whatever was set before the failure.
            Log.v("History Adapter Exception", "" + e.getMessage());
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not mapped to objects or ids, so callers that need an item must read the
        // list they supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Plain holder for one row's widgets; it lives only for the duration of a single getView call.
     */
    public class HistoryRowHolder {
        TextView serviceId;
        ImageView image;
        TextView serviceName;
        TextView orderId;
        TextView paidOn;
        TextView balance;
        TextView duration;
    }

}
