/*
 * Feeds a ListView with rows built from a list of ServiceInfo records, one bundles_services_row
 * layout per entry. The constructor stores the activity and the list and fetches a LayoutInflater
 * once. updateItems swaps in a new list and asks the list to redraw, after which getCount and
 * getView read from the new list. getView reuses a recycled row when one is passed in, fills the
 * id, name and description text, hands the logo URL to the shared image loader on MainActivity,
 * and picks a badge drawable from the item's isHotnew code.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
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

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.ServiceInfo;

import java.util.ArrayList;

public class BundlesServicesAdapter extends BaseAdapter {


    public String lockState = "locked";
    private ArrayList<ServiceInfo> items = new ArrayList<>();
    private Activity activity;

    public BundlesServicesAdapter(Activity activity, ArrayList<ServiceInfo> items) {
        super();
        this.activity = activity;
        // The list is held by reference, so changes the caller makes to it show up on the next
        // redraw.
        this.items = items;
        // The inflater is fetched once here and reused by every getView call that needs a fresh
        // row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    LayoutInflater inflater;

    public void updateItems(ArrayList<ServiceInfo> itemss) {
        this.items = itemss;
        // Makes the attached ListView call getCount and getView again, this time against the new
        // list.
        notifyDataSetChanged();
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

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View i, ViewGroup viewGroup) {
        View v = i;
        try {
            BundleRowHolder bundleRowHolder = new BundleRowHolder();
            // A null convertView means no recycled row is available, so a new one is inflated;
            // otherwise the old row's views are overwritten below.
            if(i==null) {
                v = inflater.inflate(R.layout.bundles_services_row, null);
            } else {
                v = i;
            }
            final ServiceInfo item = items.get(position);
            bundleRowHolder.serviceId = (TextView) v.findViewById(R.id.serviceid);
            bundleRowHolder.serviceName = (TextView) v.findViewById(R.id.servicename);
            bundleRowHolder.description = (TextView) v.findViewById(R.id.description);
            bundleRowHolder.newServiceImage = (ImageView) v.findViewById(R.id.new_service);
            bundleRowHolder.serviceImage = (ImageView) v.findViewById(R.id.serviceimage);


            bundleRowHolder.serviceId.setText(item.id);
            bundleRowHolder.serviceName.setText(item.name);
            bundleRowHolder.description.setText(item.description);
            MainActivity.imageLoader.displayImage(item.logo,
                    bundleRowHolder.serviceImage, MainActivity.displayOptions);


            // isHotnew codes map to badges: "0" hides it, "1" shows new, "2" hot and "3" free. Any
            // other value leaves the badge as it was, which on a recycled row is the previous
            // item's badge.
            if (item.isHotnew.equals("0")) {
                bundleRowHolder.newServiceImage.setVisibility(View.GONE);
            } else if (item.isHotnew.equals("1")) {
                bundleRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                bundleRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
            } else if (item.isHotnew.equals("2")) {
                bundleRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                bundleRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
            } else if (item.isHotnew.equals("3")) {
                bundleRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                bundleRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
            }

        } catch (Exception e) {
            // Any failure while binding, such as a position past the end of the list or a null
            // field, is logged, and the row is returned as far as it got filled.
            Log.v("ServicesListAdapter GetView", "" + e.getMessage());
        }
        return v;
    }

    /**
     * Holds the looked-up child views of one row; a fresh holder is made on every getView call and
     * is not stored on the row.
     */
    public class BundleRowHolder {
        TextView serviceId;
        TextView serviceName;
        TextView description;
        public ImageView serviceImage;
        ImageView newServiceImage;
    }

}
