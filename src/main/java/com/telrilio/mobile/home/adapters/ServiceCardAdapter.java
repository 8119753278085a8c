/*
 * Feeds service cards into a RecyclerView and routes taps on them. viewMode "1" inflates the
 * movies card layout, and any other value inflates the VOD card and sizes it from the display
 * width. Binding fills text, logo, lock icons and badge, toggles sections by the service's string
 * flags, and nests a horizontal MoviesAdapter over service.videos. Card taps and the info button
 * open DisplayServicesCategories or DisplayVODServiceDetails for the service id when online, the
 * play button hands the service to the ServiceCallback, and all three share one one-second tap
 * guard.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.DisplayServicesCategories;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.ServiceCallback;
import model.ServiceInfo;
import model.VideoInfo;

import java.util.ArrayList;

public class ServiceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    VideoInfo playbackSource;
    ServiceInfo selectedItem;
    String selectedId="";
    ArrayList<ServiceInfo> items;
    String viewMode;
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every card and all
     * three tap handlers, so one accepted tap blocks any other tap in this list for the next
     * second.
     */
    private long mLastClickTime = 0;
    /**
     * Receives play-button results here and is also passed down to each nested MoviesAdapter.
     */
    ServiceCallback serviceCalls;

    public ServiceCardAdapter(ArrayList<ServiceInfo> _items, Activity _activity, String _viewMode, ServiceCallback calls) {
        this.items = _items;
        this.activity = _activity;
        this.viewMode = _viewMode;
        this.serviceCalls = calls;
    }


    @Override
    public ServiceCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = null;

                // Only the exact string "1" selects the movies layout; every other mode gets the
                // VOD card.
                if (viewMode.equals("1")) {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.list_item_card_movies_services, viewGroup, false);
                }
                else {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.list_item_vod_card_services, viewGroup, false);

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int displayWidth = metrics.widthPixels;

                    // The VOD card is half the display width wide and 0.4 of it tall: a 1080 px
                    // wide display gives a 540 by 432 px card.
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((displayWidth /2) ,(int) (displayWidth *.4));
                    itemView.setLayoutParams(params);

                }

        return new ServiceCardHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ServiceCardHolder viewHolder = (ServiceCardHolder) holder;

        final ServiceInfo service = items.get(position);

        // A new listener is installed on each bind so it captures this position's service; the
        // holder's own onClick forwards to it.
        viewHolder.setClickListener(new ServiceItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                // Taps within 1000 ms of the last accepted one are dropped: with mLastClickTime at
                // 5000, a tap at 5800 returns early, and one at 6100 is taken and stores 6100.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (AppUtils.isNetworkConnected(activity)){
                    // A card whose id equals AppConfig.PLACEHOLDER_CODE does nothing when tapped;
                    // otherwise isVideosParent "0" leads to the categories screen and any other
                    // value to the VOD details screen.
                    if (service.id.equals(AppConfig.PLACEHOLDER_CODE))
                        return;
                    else if(service.isVideosParent.equals("0"))
                    {
                        Intent _intent =  new Intent(activity, DisplayServicesCategories.class);
                        Bundle b = new Bundle();
                        // The id is read through the bind-time position captured by this closure,
                        // not through the pos argument.
                        b.putString("serviceid", items.get(position).id); //Your id
                        _intent.putExtras(b); //Put your id to your next Intent
                        // Both destinations use request code 4000, so the hosting activity sees
                        // one code for either screen.
                        activity.startActivityForResult(_intent, 4000);
                    }
                    else {
                        Intent intent = new Intent(activity, DisplayVODServiceDetails.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid", items.get(position).id); //Your id
                        intent.putExtras(b); //Put your id to your next Intent
                        activity.startActivityForResult(intent, 4000);
                    }
                } else {
                    // Offline taps open the connection dialog instead of navigating.
                    AppUtils.showWifiFirstAccessDialog(activity);
                }

            }
        });
        // Performs the same navigation as a card tap, under the same tap guard and network check.
        viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (AppUtils.isNetworkConnected(activity)){
                    if(service.isVideosParent.equals("0"))
                    {
                        Intent _intent =  new Intent(activity, DisplayServicesCategories.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid", items.get(position).id); //Your id
                        _intent.putExtras(b); //Put your id to your next Intent
                        activity.startActivityForResult(_intent, 4000);
                    }
                    else {
                        Intent intent = new Intent(activity, DisplayVODServiceDetails.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid", items.get(position).id); //Your id
                        intent.putExtras(b); //Put your id to your next Intent
                        activity.startActivityForResult(intent, 4000);
                    }
                } else {
                    AppUtils.showWifiFirstAccessDialog(activity);
                }

            }
        });
        // In movies mode a placeholder card hides the next text, and hides the name too when it
        // has no videos, while a real service shows both; other modes always show the name and
        // hide the next text.
        if (viewMode.equals("1")) {
            if (service.id.equals(AppConfig.PLACEHOLDER_CODE)) {
                if (service.videos.size() <=0) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.nextText.setVisibility(View.GONE);
                }
                else {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nextText.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nextText.setVisibility(View.VISIBLE);

            }

        }
        else {
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nextText.setVisibility(View.GONE);
        }

        // The buttons row appears only for a non-movie service whose isBookmark is "1".
        if (service.isMovie.equals("1")) {
            viewHolder.buttonsLayout.setVisibility(View.GONE);
        }
        else {
            if (service.isBookmark.equals("1")) {
                viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
            }
            else
                viewHolder.buttonsLayout.setVisibility(View.GONE);
        }

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                try {
                    final  ServiceInfo serviceItem = service;
                    if (serviceItem != null) {
                        // Passes the playbackSource field, the service, its id and an empty
                        // string; any exception from the callback is caught and logged.
                        serviceCalls.onResult(playbackSource , serviceItem, serviceItem.id, "");
                    }
                } catch(Exception ex) {
                    Log.v("Play Ex", "" + ex.getMessage());
                }

            }
        });


        viewHolder.idText.setText(service.id);
        viewHolder.nameText.setText(service.name);
        viewHolder.descriptionText.setText(service.description);
        // Image loading goes through the loader and display options held statically on
        // MainActivity.
        MainActivity.imageLoader.displayImage(service.logo,
                viewHolder.imageView, MainActivity.displayOptions);

        // A locked service hides both lock icons; any other status shows only the unlocked icon.
        if (service.status.equals("locked")) {
            viewHolder.lockedIcon.setVisibility(View.GONE);
            viewHolder.unlockedIcon.setVisibility(View.GONE);
        }
        else {
            viewHolder.lockedIcon.setVisibility(View.GONE);
            viewHolder.unlockedIcon.setVisibility(View.VISIBLE);
        }


        //New Badge

        if (service.isHotnew.equals("0")) {
            // isHotnew "1", "2" and "3" select the newservice, hot and free drawables; a value
            // outside "0" to "3" matches no branch, so a recycled card keeps its previous badge.
            viewHolder.newBadge.setVisibility(View.GONE);
        }
        else if (service.isHotnew.equals("1")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
        }
        else if (service.isHotnew.equals("2")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
        }
        else if (service.isHotnew.equals("3")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }
        // Sub-list visibility is set only for movies; for other services it stays as the recycled
        // view left it.
        if (service.isMovie.equals("1")) {
            if (service.videos.size() >0) {
                viewHolder.subList.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.subList.setVisibility(View.GONE);
            }
        }

        //SubList
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The sub-list height is 1.2 times a third of the display width, so 1080 px gives 360 and
        // then 432 px, while its width stays wrap_content.
        int width = metrics.widthPixels / 3;


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.height = (int) (width * 1.2);
        viewHolder.subList.setLayoutParams(params);



        // A new layout manager and a new MoviesAdapter are built on every bind. The sub-list
        // then reflects this card's subServices and uses the same callback.
        viewHolder.subLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.subList.setLayoutManager(viewHolder.subLayoutManager);

        viewHolder.subAdapter = new MoviesAdapter(service.videos, activity, serviceCalls);
        viewHolder.subList.setAdapter(viewHolder.subAdapter);
        if (viewHolder.subAdapter != null) {
            viewHolder.subAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ServiceCardHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        /**
         * Views are looked up once when the holder is created and reused on every later bind.
         */
        public final TextView idText;
        public final TextView nameText;
        public final ImageView imageView;
        public final TextView descriptionText;
        public final ImageView newBadge;
        public final ImageView lockedIcon;
        public final ImageView unlockedIcon;
        public final ImageView playButton;
        public final ImageView infoButton;
        private ServiceItemClickListener clickListener;
        TextView nextText;
        RecyclerView subList;

        LinearLayoutManager subLayoutManager;
        MoviesAdapter subAdapter ;
        public final LinearLayout buttonsLayout;



        public ServiceCardHolder(View itemView) {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.serviceid);
            nameText = (TextView) itemView.findViewById(R.id.servicename);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.serviceimage);
            newBadge = (ImageView) itemView.findViewById(R.id.new_service);
            lockedIcon = (ImageView) itemView.findViewById(R.id.lockedimage);
            unlockedIcon = (ImageView) itemView.findViewById(R.id.unlockedimage);
            buttonsLayout = (LinearLayout) itemView.findViewById(R.id.buttons_layout);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            infoButton = (ImageView) itemView.findViewById(R.id.info);

            // The whole card is clickable; clicks reach onClick, which forwards to the listener
            // set during binding.
            itemView.setOnClickListener(this);

            nextText = (TextView) itemView.findViewById(R.id.next);
            subList = (RecyclerView) itemView.findViewById(R.id.listview1);

        }

        public void setClickListener(ServiceItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Relies on setClickListener, which every bind calls before the card can be tapped;
            // the pos passed is the current adapter position, which the installed listener does
            // not read.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    /**
     * Callback shape for card taps; this holder always passes isLongClick as false.
     */
    public interface ServiceItemClickListener {
        void onItemClick(View v, int pos, boolean isLongClick);
    }

}
