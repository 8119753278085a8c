/*
 * Shows ServiceInfo channels as cards in a RecyclerView, each a third of the screen wide and 1.1
 * times that tall. onBindViewHolder fills the id, name and logo and sets the lock and badge icons.
 * It also installs a click listener that first reapplies the app language saved in shared
 * preferences. If the network is up, the listener then opens the service details screen with
 * request code 8000. setLanguage changes the process default locale and the activity's resource
 * configuration, so its effect reaches beyond this adapter.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import model.ServiceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ServiceInfo> items;
    Activity activity;
    SharedPreferences preferences;
    String language;
    private Locale locale;

    public ServiceListAdapter(ArrayList<ServiceInfo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public void setLanguage(String lang) {

        // An empty saved language returns early and keeps the current locale.
        if(lang.equalsIgnoreCase("")) {
            return;
        }
        locale = new Locale(lang);
        Log.v("changeLang",lang);
        // Changes the default locale for the whole process, then pushes the same locale into the
        // activity's resources so later string lookups use it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_services, parent, false);

        ServiceViewHolder viewHolder = new ServiceViewHolder(view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The division is done on ints before widening, so the fraction is dropped: a 1080 px
        // screen gives 360.0, and a 1081 px screen also gives 360.0.
        double thirdWidth = displayMetrics.widthPixels / 3;

        // Card height is 1.1 times the width, e.g. 360 * 1.1 = 396 px after the cast to int.
        double hh = thirdWidth * 1.1;
        view.setLayoutParams(new ViewGroup.LayoutParams((int)thirdWidth, (int)hh));
        Log.v("widthh + heightt", "widthh: " + thirdWidth + " heightt: " + hh);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ServiceViewHolder rowViewHolder = (ServiceViewHolder) holder;
            // ChannelItem drives the visible fields, while the click handler looks the item up
            // again by the bound position.
            final ServiceInfo ChannelItem = items.get(position);

            rowViewHolder.setListener(new ServiceViewHolder.ClickListener() {
                @Override
                public void onItemClick(View view, int clickedPosition, boolean isLongClick) {
                    try {
                        // Preferences are read and the language is reapplied on each click, so the
                        // locale is set before the details screen is created.
                        preferences = activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                        setLanguage(preferences.getString(AppConfig.LANGUAGES_KEY,""));
                        if (AppUtils.isNetworkConnected(activity))
                        {
                            Intent i = new Intent(activity, ShopServicesDetailsActivity.class);
                            Bundle b=new Bundle();
                            // Reads the item by the position captured at bind time, not by
                            // clickedPosition; any exception in this handler is caught and logged
                            // below.
                            b.putString("serviceid",items.get(position).id);
                            i.putExtras(b);
                            activity.startActivityForResult(i, 8000);
                        } else {
                            AppUtils.showWifiFirstAccessDialog(activity);
                        }

                    } catch (Exception ex) {
                        Log.v("Exception",""+ex.getMessage());
                    }
                }
            });

            rowViewHolder.serviceId.setText(ChannelItem.id);
            rowViewHolder.serviceName.setText(ChannelItem.name);

            MainActivity.imageLoader.displayImage(ChannelItem.logo,
                    rowViewHolder.serviceImage, MainActivity.displayOptions);

            // A "locked" channel hides both lock icons and raises the overlay and locked icon,
            // while any other status shows the unlocked icon. Both branches make the overlay
            // transparent.
            if (ChannelItem.status.equals("locked")) {
                rowViewHolder.lockedImage.setVisibility(View.GONE);
                rowViewHolder.unlockedImage.setVisibility(View.GONE);
                ServiceViewHolder.getOverlayView(rowViewHolder).bringToFront();
                rowViewHolder.lockedImage.bringToFront();
                ServiceViewHolder.getOverlayView(rowViewHolder).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

            }
            else
            {
                rowViewHolder.lockedImage.setVisibility(View.GONE);
                rowViewHolder.unlockedImage.setVisibility(View.VISIBLE);
                ServiceViewHolder.getOverlayView(rowViewHolder).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            }

            // Badge codes: "0" hides it, "1" new, "2" hot, "3" free; any other code keeps the
            // badge this recycled holder last showed.
            if (ChannelItem.isHotnew.equals("0")) {
                rowViewHolder.newServiceImage.setVisibility(View.GONE);
            } else if (ChannelItem.isHotnew.equals("1")) {
                rowViewHolder.newServiceImage.setVisibility(View.VISIBLE);
                rowViewHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
            } else if (ChannelItem.isHotnew.equals("2")) {
                rowViewHolder.newServiceImage.setVisibility(View.VISIBLE);
                rowViewHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
            } else if (ChannelItem.isHotnew.equals("3")) {
                rowViewHolder.newServiceImage.setVisibility(View.VISIBLE);
                rowViewHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
            }
        } catch (Exception e) {
            // Bind failures, e.g. a null status or isHotnew, are logged and leave the card partly
            // filled instead of crashing the list.
            Log.v("ServicesAdapter EX", "" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Being static, the holder keeps no reference to the adapter. It caches the card's views once
     * when created and forwards clicks on the whole card to the listener set on the latest bind.
     */
    public static class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final TextView serviceId;
        public final TextView serviceName;
        public final ImageView serviceImage;
        public final ImageView lockedImage;
        public final ImageView unlockedImage;
        public final ImageView newServiceImage;
        private View overlayView;

        private ClickListener listener;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            serviceId = (TextView) itemView.findViewById(R.id.serviceid);
            serviceName = (TextView) itemView.findViewById(R.id.servicename);
            serviceImage = (ImageView) itemView.findViewById(R.id.serviceimage);
            newServiceImage = (ImageView) itemView.findViewById(R.id.new_service);
            lockedImage = (ImageView) itemView.findViewById(R.id.lockedimage);
            unlockedImage = (ImageView) itemView.findViewById(R.id.unlockedimage);
            overlayView = itemView.findViewById(R.id.view);

            itemView.setOnClickListener(this);
        }

        /**
         * Accessor for the private overlay view, used by the adapter when applying the lock state.
         */
        static View getOverlayView(ServiceViewHolder rowViewHolder) {
            return rowViewHolder.overlayView;
        }

        public void setListener(ClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition(), false);
        }

        /**
         * The third argument is named isSubscribe here, but onClick passes false for it.
         */
        public interface ClickListener {
            void onItemClick(View view, int position, boolean isSubscribe);
        }

    }


}
