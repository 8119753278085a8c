/*
 * Lists purchase history rows, taking each row's display name and logo from local bundle, service
 * and video stores. Each getView call opens all three stores and checks bundleId, serviceId and
 * objectName in that order. It skips any field equal to the text "null", then closes the stores
 * once the row is bound. When a lookup finds nothing, the row shows the not-available string and a
 * fallback image. Order id, paid date and type are written for every row that binds without error.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

import java.util.ArrayList;

import model.HistoryItem;

public class HistoryAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference; setItems swaps it and refreshes the list.
     */
    private ArrayList<HistoryItem> items ;
    LayoutInflater inflater;

    public HistoryAdapter(Activity activity, ArrayList<HistoryItem> items) {
        this.activity = activity;
        this.items = items;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }
    public void setItems(ArrayList<HistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View vi = convertView;

        try {

        // Created fresh per call and not cached on the row view.
        final HistoryViewHolder holder = new HistoryViewHolder();
        if (convertView == null)
            vi = inflater.inflate(R.layout.history_table_row, null);

            holder.idView =
                    (TextView) vi.findViewById(R.id.serviceid);

            holder.logoView =
                    (ImageView) vi.findViewById(R.id.serviceimage);
            holder.nameView =
                    (TextView) vi.findViewById(R.id.service_namee);
            holder.orderIdView =
                    (TextView) vi.findViewById(R.id.order_idd);
            holder.paidOnView =
                    (TextView) vi.findViewById(R.id.paid_onn);
            holder.typeView =
                    (TextView) vi.findViewById(R.id.service_typee);



        // New store objects are created for every bound row. They must be opened before the
        // lookups below and are closed once the row is filled.
        BundleDao bundleDao = new BundleDao(activity);
        ServicesDao serviceDatabase = new ServicesDao(activity);
        VideoDatabase videoDatabase=new VideoDatabase(activity);

        bundleDao.open();
        serviceDatabase.open();
        videoDatabase.open();
        String name = "";
        String type = "";
        // An out-of-range index throws here, and the catch logs it and returns the row unbound.
        HistoryItem item = items.get(i);


        // The check compares against the literal text "null", so only that sentinel value counts
        // as absent.
        if (!item.bundleId.equals("null")) {

            if ((bundleDao.getBundle(item.bundleId)) == null) {

                name = activity.getResources().getString(R.string.not_available);
                holder.idView.setText(item.bundleId);
                MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(this.activity,R.drawable.aplitvlogo1)), holder.logoView, MainActivity.displayOptions);

            } else {

                // The bundle is fetched again for the name and once more for the logo, so each
                // found bundle costs three lookups.
                name = bundleDao.getBundle(item.bundleId).name;
                holder.idView.setText(item.bundleId);
                MainActivity.imageLoader.displayImage(bundleDao.getBundle(item.bundleId).logo, holder.logoView, MainActivity.displayOptions);
            }
            // The type is set whether or not the bundle was found.
            type = "Bundle";

        }

         // The three checks are independent, so a later match overwrites name, id, logo and type.
         // For example, bundleId "7" with serviceId "12" shows service 12 with type "Service".
         if (!item.serviceId.equals("null")) {

            if ((serviceDatabase.getServiceById(item.serviceId)) == null) {

                name = activity.getResources().getString(R.string.not_available);
                holder.idView.setText(item.serviceId);
                MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(this.activity,R.drawable.aplitvlogo1)), holder.logoView, MainActivity.displayOptions);

            } else {

                name = serviceDatabase.getServiceById(item.serviceId).name;
                holder.idView.setText(item.serviceId);
                MainActivity.imageLoader.displayImage(serviceDatabase.getServiceById(item.serviceId).logo, holder.logoView, MainActivity.displayOptions);
            }
            type = "Service";
        }if (!item.objectName.equals("null")) {

            // Videos are looked up by objectName rather than by an id.
            if ((videoDatabase.getVideoByName(item.objectName)) == null) {

                name = activity.getResources().getString(R.string.not_available);
                holder.idView.setText(item.objectName);
                MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(this.activity,R.drawable.aplitvlogo1)), holder.logoView, MainActivity.displayOptions);

            } else {

                name = videoDatabase.getVideoByName(item.objectName).videoTitle;
                holder.idView.setText(item.objectName);
                MainActivity.imageLoader.displayImage(videoDatabase.getVideoByName(item.objectName).logo, holder.logoView, MainActivity.displayOptions);
            }
            type = "Video";
        }
        // If all three fields are "null", name and type stay "" and the id and logo keep whatever
        // the row held before.
        holder.nameView.setText(name + " ");

        holder.orderIdView.setText(" " + items.get(i).orderId + " ");

        holder.paidOnView.setText(" " + items.get(i).paidOn + " ");

        holder.typeView.setText(" " + type + " ");

        // Closing happens only on the normal path, after every view is bound.
        bundleDao.close();
        serviceDatabase.close();
        videoDatabase.close();


        return vi;

    }
    catch(Exception ex){

        // The exception is logged and the possibly half-bound row is returned below.
        Log.v("History Adapter Exception",""+ex.getMessage());

    }
        return vi;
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
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
    return 0;
}
    public class HistoryViewHolder {
        TextView idView,nameView,orderIdView,paidOnView,typeView;
        ImageView logoView;

    }
}
