/*
 * Shows one horizontal strip of search results inside a RecyclerView, sized and routed by result
 * type. The constructor records the result list, the host activity and the section type.
 * onCreateViewHolder inflates search_new_row and sets each card's width as a fraction of the
 * screen width chosen by that section type. onBindViewHolder fills the name and image and sets the
 * lock and badge icons. It also installs a click listener that, when the network is up, opens a
 * details screen chosen by the item's own type, passes its ids as intent extras and starts it for
 * result with request code 2210.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.DisplayServicesCategories;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import model.SearchItem;

import java.util.ArrayList;

public class SearchRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String sectionType = "";
    private ArrayList<SearchItem> items;
    Activity activity;

    public SearchRowAdapter(ArrayList<SearchItem> items, Activity activity, String type) {
        // On a freshly built adapter the items field is still null, so this test passes for any
        // non-null list and all three fields are set; with a null list nothing is stored and
        // sectionType stays empty.
        if (this.items != items) {
            this.items = items;
            this.activity = activity;
            this.sectionType = type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_new_row, parent, false);

        RowViewHolder rowViewHolder = new RowViewHolder(view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width comes from the default display of the host activity, so cards scale with the full
        // screen width rather than with the parent RecyclerView.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int itemWidth = displayMetrics.widthPixels;

        // Each type fixes how many cards fit across the screen. On a 1080 px wide screen, Bundles
        // cards are 540 px and Live cards 360 px. Clips, Series and Plays are 432 px (1080 / 2.5),
        // and Movies 332 px (1080 / 3.25 = 332.3, truncated). Any other type, including the empty
        // default, keeps the full 1080 px.
        if (sectionType.equals("Bundles")) {
            itemWidth = displayMetrics.widthPixels / 2;
        } else if (sectionType.equals("Live")) {
            itemWidth = displayMetrics.widthPixels / 3;
            int thirdWidth = itemWidth / 3;
        } else if (sectionType.equals("Clips")) {
            itemWidth = (int)((double)displayMetrics.widthPixels / 2.5);
        } else if (sectionType.equals("Series")) {
            itemWidth = (int)((double)displayMetrics.widthPixels / 2.5);
        } else if (sectionType.equals("Plays")) {
            itemWidth = (int)((double)displayMetrics.widthPixels / 2.5);
        } else if (sectionType.equals("Movies")) {
            itemWidth = (int)((double)displayMetrics.widthPixels / 3.25);
        }

        // Height matches the parent strip, whose height SectionAdapter sets, so only the width is
        // decided here.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));


        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is captured here for the click listener, so a click acts on the item this
        // holder was last bound to.
        final SearchItem item = items.get(position);
        RowViewHolder rowViewHolder = (RowViewHolder) holder;

        // A new listener is set on every bind, replacing the one left over from the item this
        // recycled holder showed before.
        rowViewHolder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                // With no connection no screen opens, and a dialog from AppUtils is shown instead.
                if (AppUtils.isNetworkConnected(activity)) {
                    // Routing goes by item.type, not by the sectionType this adapter was built
                    // with; a type that matches none of the branches does nothing on click.
                    if (item.type.equals("Bundles")) {
                        Intent i = new Intent(activity,ShopBundlesDetailsActivity.class);
                        Bundle b=new Bundle();
                        // Bundle details are keyed by bundleId, whereas every other type passes
                        // serviceId.
                        b.putString("bundleid",item.bundleId);
                        i.putExtras(b);
                        activity.startActivityForResult(i, 2210);
                    } else if (item.type.equals("Live")) {
                        Intent i = new Intent(activity,ShopServicesDetailsActivity.class);
                        Bundle b=new Bundle();
                        b.putString("serviceid",item.serviceId);
                        i.putExtras(b);
                        activity.startActivityForResult(i, 2210);
                    } else if (item.type.equals("Clips")) {
                        if (item != null) {
                            // For Clips, Series and Plays, a detailsType of "0" opens the category
                            // listing for the service, and any other value opens the video service
                            // details screen.
                            if (item.detailsType.equals("0")) {
                                Intent intent = new Intent(activity, DisplayServicesCategories.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            } else {
                                Intent intent = new Intent(activity, DisplayVODServiceDetails.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            }
                        }
                    } else if (item.type.equals("Series")) {
                        // Series follows the same detailsType routing as Clips.
                        if (item != null) {
                            if (item.detailsType.equals("0")) {
                                Intent intent = new Intent(activity, DisplayServicesCategories.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            } else {
                                Intent intent = new Intent(activity, DisplayVODServiceDetails.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            }
                        }
                    } else if (item.type.equals("Plays")) {
                        // Plays follows the same detailsType routing as Clips.
                        if (item != null) {
                            if (item.detailsType.equals("0")) {
                                Intent intent = new Intent(activity, DisplayServicesCategories.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            } else {
                                Intent intent = new Intent(activity, DisplayVODServiceDetails.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", item.serviceId);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 2210);
                            }
                        }
                    } else if (item.type.equals("Movies")) {
                        Intent i = new Intent(activity,ShopVODDetailsActivity.class);
                        Bundle b=new Bundle();
                        b.putString("serviceid",item.serviceId);
                        b.putString("videoid",item.videoId);
                        // Movies also pass videoId and a fromSearchMovies extra whose value equals
                        // its key.
                        b.putString("fromSearchMovies","fromSearchMovies");
                        i.putExtras(b);
                        activity.startActivityForResult(i, 2210);
                    }
                } else {
                    AppUtils.showWifiFirstAccessDialog(activity);
                }

            }
        });



        RowViewHolder.getNameView(rowViewHolder).setText(item.name);
        MainActivity.imageLoader.displayImage(item.imageUrl,
                RowViewHolder.getImageView(rowViewHolder), MainActivity.displayOptions);

        // A "locked" item ends up with both lock icons hidden, while any other status shows the
        // unlocked icon; lockStatus must be non-null or the bind throws.
        if (item.lockStatus.equals("locked")) {
            RowViewHolder.getLockedImage(rowViewHolder).setVisibility(View.GONE);
            RowViewHolder.getUnlockedImage(rowViewHolder).setVisibility(View.GONE);
            RowViewHolder.getLockedImage(rowViewHolder).bringToFront();
        }
        else
        {
            RowViewHolder.getLockedImage(rowViewHolder).setVisibility(View.GONE);
            RowViewHolder.getUnlockedImage(rowViewHolder).setVisibility(View.VISIBLE);
        }
        // Badge codes follow the same mapping as in the other adapters: "0" none, "1" new, "2"
        // hot, "3" free. Other values leave the recycled view's previous badge in place.
        if (item.badge.equals("0")) {
            RowViewHolder.getNewServiceImage(rowViewHolder).setVisibility(View.GONE);
        } else if (item.badge.equals("1")) {
            RowViewHolder.getNewServiceImage(rowViewHolder).setVisibility(View.VISIBLE);
            RowViewHolder.getNewServiceImage(rowViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
        } else if (item.badge.equals("2")) {
            RowViewHolder.getNewServiceImage(rowViewHolder).setVisibility(View.VISIBLE);
            RowViewHolder.getNewServiceImage(rowViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
        } else if (item.badge.equals("3")) {
            RowViewHolder.getNewServiceImage(rowViewHolder).setVisibility(View.VISIBLE);
            RowViewHolder.getNewServiceImage(rowViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }

        // Stores the bound position on the item view as its tag.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the child views of one card and forwards clicks on the whole card to whatever
     * listener the last bind installed.
     */
    private static class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameView;
        private ImageView imageView;
        private ImageView lockedImage;
        private ImageView unlockedImage;
        private ImageView newServiceImage;
        private FrameLayout frameLayout;

        private ItemClickListener listener;

        public RowViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.servicename);
            imageView = (ImageView) itemView.findViewById(R.id.serviceimage);
            lockedImage = (ImageView) itemView.findViewById(R.id.lockedimage);
            unlockedImage = (ImageView) itemView.findViewById(R.id.unlockedimage);
            newServiceImage = (ImageView) itemView.findViewById(R.id.new_service);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.framelayout);

            // The holder itself is the click listener, so the handler can be swapped on each bind
            // without touching the view.
            itemView.setOnClickListener(this);
        }

        /**
         * These static accessors return the holder's cached views; onBindViewHolder reads every
         * view through them.
         */
        static ImageView getNewServiceImage(RowViewHolder rowViewHolder) {
            return rowViewHolder.newServiceImage;
        }

        static ImageView getLockedImage(RowViewHolder rowViewHolder) {
            return rowViewHolder.lockedImage;
        }

        static ImageView getImageView(RowViewHolder rowViewHolder) {
            return rowViewHolder.imageView;
        }

        static TextView getNameView(RowViewHolder rowViewHolder) {
            return rowViewHolder.nameView;
        }

        static ImageView getUnlockedImage(RowViewHolder rowViewHolder) {
            return rowViewHolder.unlockedImage;
        }


        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while a layout is pending; the
            // listener built in onBindViewHolder relies on its captured item instead of this
            // argument.
            listener.onItemClick(view, getAdapterPosition(), false);
        }

    }

    /**
     * Callback contract for card clicks; onClick is its only caller and passes false for
     * isLongClick.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

}
