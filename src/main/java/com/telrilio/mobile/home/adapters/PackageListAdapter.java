/*
 * Fills the rows of a package selection list with the label, a price with currency, and an open or
 * closed package image. A selected item gets the open image on a red background, and any other
 * item gets the closed image on the primary background. In purchasing mode the selection stays on
 * the item. In the other mode, drawing a selected row clears its selected flag, so the highlight
 * shows once and the next redraw of that row shows it closed.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.mobile.R;
import model.PackageItem;

import java.util.ArrayList;

public class PackageListAdapter extends BaseAdapter {
    private ArrayList<PackageItem> options = new ArrayList<PackageItem>();
    private Activity activity;
    /**
     * Set at construction; it decides whether drawing a row clears the item's selection.
     */
    boolean purchasing;
    int spareA , spareB;


    public PackageListAdapter(Activity activity,ArrayList<PackageItem> packages,boolean purchasing){
        super();
        this.activity = activity;
        this.options = packages;
        this.purchasing = purchasing;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }


    /**
     * Holder rebuilt and filled by id lookups on each getView call.
     */
    public class PackagePurchasingHolder
    {
        FrameLayout frameLayout;
        TextView packageName;
        TextView packagePrice;
        ImageView packageImage;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try
        {
            final PackagePurchasingHolder holder = new PackagePurchasingHolder();
            // Inflated only when no view is offered; both branches below set image, background,
            // label and price, so nothing stale carries over from a reused row.
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.package_duration_purchasing_row, null);
            }

            PackageItem option = options.get(position);

            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
            holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holder.packagePrice = (TextView) convertView.findViewById(R.id.package_price);
            holder.packageImage = (ImageView) convertView.findViewById(R.id.package_image);


            if (purchasing)
            {
                // The selection is read but not changed here, so it persists across redraws.
                if (option.selected)
                {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                }
                else{
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_close));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_primary));
                }

                holder.packageName.setText(option.label);
                holder.packagePrice.setText(" " + option.price + " " + activity.getResources().getString(R.string.currency));

            }else if(!purchasing)
            {
                // The flag is cleared after the open image is drawn, so this row shows as selected
                // for one draw only: selecting an item and refreshing shows it open, and the next
                // redraw of that row shows it closed.
                if (option.selected)
                {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));

                    option.selected = false;

                }
                else{
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_close));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_primary));
                }

                holder.packageName.setText(option.label);
                holder.packagePrice.setText(" " + option.price + " " + activity.getResources().getString(R.string.currency));


            }


        }catch (Exception ex)
        {
            // Any failure is logged and the view is still returned.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        return convertView;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }




    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows are not kept for recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;

    }
}
