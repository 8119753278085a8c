/*
 * Fills the rows of a package list from PackageItem objects in one of two modes, chosen by the
 * constructor flag. In purchasing mode a row shows the package label, a validity worked out from
 * the duration in hours, a price with currency and a quantity summary per content type, and the
 * buy button is visible. In the other mode the label is read from the local database by package
 * id, the row lists remaining against total quantity per content type, and duration, balance,
 * price and the buy button are hidden. Any exception while filling a row is logged and the row is
 * returned as far as it was filled.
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
import android.widget.TextView;

import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.R;
import model.PackageItem;
import model.PackageTypeModel;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty default with the caller's list object itself, so
     * getCount reflects later changes to that list whenever the list view refreshes.
     */
    private ArrayList<PackageItem> options = new ArrayList<PackageItem>();
    private Activity activity;
    /**
     * Set once at construction; it decides which of the two row layouts getView fills for every
     * position.
     */
    boolean purchasing;

    public CommentAdapter(Activity activity,ArrayList<PackageItem> packages,boolean purchasing){
        super();
        this.activity = activity;
        this.options = packages;
        this.purchasing = purchasing;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    /**
     * Returns null for every position, so items can only be reached through the list passed to the
     * constructor.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }


    /**
     * Plain holder of the row's text views; a new one is built and filled with findViewById on
     * every getView call rather than being stored on the view.
     */
    public class PackageDurationHolder
    {
        TextView packageName;
        TextView duration;
        TextView balance;
        TextView price;
        TextView description;
        TextView buyButton;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try
        {
            final PackageDurationHolder holder = new PackageDurationHolder();
            // A row view is inflated only when none is offered for reuse; a reused view keeps old
            // text in any field this call does not set.
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.package_duration_row, null);
            }

            PackageItem option = options.get(position);

            holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.description = (TextView) convertView.findViewById(R.id.package_description);
            holder.buyButton = (TextView) convertView.findViewById(R.id.buy);


            // split the duration in hours into whole days and remaining hours
            float tempDuration = Float.parseFloat(option.duration)/24;
            // Example: a duration of "36" hours gives tempDuration 1.5, so duration is 1 whole day
            // and tempHours is 0.5 * 24 = 12, formatted without decimals as "12".
            int duration = (int)tempDuration;
            String str_duration = String.valueOf(duration);

            float tempHours = (tempDuration - duration)*24;
            String str_hours = String.format("%.0f", tempHours);
            if (purchasing)
            {
                holder.buyButton.setVisibility(View.VISIBLE);

                holder.packageName.setText(option.label);

                // A duration of 0 is shown as permanent access. Below one day only hours are
                // shown, so "12" gives 0.5 and "12 hours". From one day up, days are shown,
                // followed by hours only when a remainder is left, so "48" shows 2 days alone.
                if (tempDuration == 0.0f)
                {
                    holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + activity.getResources().getString(R.string.permanent_access));

                }else{
                    if (tempDuration < 1.0f)
                    {
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + str_hours + " " + activity.getResources().getString(R.string.hours));
                    }else if (tempDuration >= 1.0f)
                    {
                        if(tempHours > 0)
                        {
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + str_duration + " " + activity.getResources().getString(R.string.days) + " " + str_hours + " " + activity.getResources().getString(R.string.hours));
                        }else{
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + str_duration + " " + activity.getResources().getString(R.string.days));
                        }
                    }
                }

                // The balance field shows only the fixed resource text, not an amount.
                holder.balance.setText(activity.getResources().getString(R.string.userbalance));


                holder.price.setText(" " + option.price + " " + activity.getResources().getString(R.string.currency));

                // The summary gets one "type: quantity" part per content type; type codes "0" to
                // "4" map to clip, movie, series, plays and vod, and any other code adds nothing.
                String summary = activity.getResources().getString(R.string.Quantity)+ ": ";
                for (int j = 0; j < option.types.size(); j++) {
                    PackageTypeModel packagePackageItem = option.types.get(j);
                    // The description is set only for packages flagged not purchased ("0"), and it
                    // is rewritten after each type so it ends with the full summary; with no types
                    // or another flag it is left unchanged.
                    if (option.isPurchased.equals("0"))
                    {
                        if (packagePackageItem.type.equals("0"))
                        {
                            summary += activity.getResources().getString(R.string.clip) + ": " + packagePackageItem.vodQuantity + " ";
                        }
                        if (packagePackageItem.type.equals("1"))
                        {
                            summary += activity.getResources().getString(R.string.movie) + ": " + packagePackageItem.vodQuantity + " ";
                        }
                        if (packagePackageItem.type.equals("2"))
                        {
                            summary += activity.getResources().getString(R.string.series) + ": " + packagePackageItem.vodQuantity + " ";
                        }
                        if (packagePackageItem.type.equals("3"))
                        {
                            summary += activity.getResources().getString(R.string.plays) + ": " + packagePackageItem.vodQuantity + " ";
                        }
                        if (packagePackageItem.type.equals("4"))
                        {
                            summary += activity.getResources().getString(R.string.vod) + ": " + packagePackageItem.vodQuantity + " ";
                        }

                        holder.description.setText(summary);
                    }
                }
            }else if(!purchasing)
            {
                // The label comes from the stored package with the same id, not from the list
                // item; the DAO is opened and closed around this single lookup.
                VodPackageDao vodPackageDao = new VodPackageDao(activity);
                vodPackageDao.open();
                PackageItem subscribePackage = vodPackageDao.getPackageById(option.packageId);
                vodPackageDao.close();

                holder.packageName.setText(subscribePackage.label);
                holder.packageName.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.GONE);
                // Fields unused in this mode are cleared as well as hidden, so a reused row keeps
                // none of its purchasing text.
                holder.duration.setText("");
                holder.duration.setVisibility(View.GONE);
                holder.balance.setText("");
                holder.balance.setVisibility(View.GONE);
                holder.price.setText("");
                holder.price.setVisibility(View.GONE);

                // Each type adds a line of the form remaining, type name, "out of", total; for
                // example vodRemaining 3 and vodQuantity 10 for type "1" reads as 3 movie out of
                // 10 in the resource text. Type "2" uses the episodes string here instead of
                // series.
                String subcription = activity.getResources().getString(R.string.you_have_access) + "\n";
                for (int i = 0; i < option.types.size(); i++) {
                    PackageTypeModel packageItem = option.types.get(i);
                    // Only packages flagged purchased ("1") get the access text; the description
                    // is overwritten after each type so that the last write holds every line.
                    if(option.isPurchased.equals("1"))
                    {
                        if (packageItem.type.equals("0"))
                            subcription += packageItem.vodRemaining + " " + activity.getResources().getString(R.string.clip) + " " + activity.getResources().getString(R.string.out_of) + " " + packageItem.vodQuantity + " \n" ;

                        if (packageItem.type.equals("1"))
                            subcription += packageItem.vodRemaining + " " + activity.getResources().getString(R.string.movie) + " " + activity.getResources().getString(R.string.out_of) + " " + packageItem.vodQuantity + " \n" ;

                        if (packageItem.type.equals("2"))
                            subcription += packageItem.vodRemaining + " " + activity.getResources().getString(R.string.episodes) + " " + activity.getResources().getString(R.string.out_of) + " " + packageItem.vodQuantity + " \n" ;

                        if (packageItem.type.equals("3"))
                            subcription += packageItem.vodRemaining + " " + activity.getResources().getString(R.string.plays) + " " + activity.getResources().getString(R.string.out_of) + " " + packageItem.vodQuantity + " \n" ;

                        if (packageItem.type.equals("4"))
                            subcription += packageItem.vodRemaining + " " + activity.getResources().getString(R.string.vod) + " " + activity.getResources().getString(R.string.out_of) + " " + packageItem.vodQuantity + " \n" ;
                        holder.description.setText(subcription);
                    }
                }
            }
        }catch (Exception ex)
        {
            // A failure such as a non-numeric duration is logged, and the partly filled view is
            // still returned.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        return convertView;
    }


    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }




    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view does not keep these rows for
     * recycling.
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
