/*
 * Drives a RecyclerView of video cards. onCreateViewHolder sizes each card to a fraction of the
 * screen width, and onBindViewHolder sets the title, poster, lock and badge images and wires two
 * click paths. Both click paths share one lastClickTime, so taps on any cards within a second of
 * each other collapse into one. Videos whose serviceId equals AppConfig.PLACEHOLDER_CODE go
 * straight to the ServiceCallback for playback, while all others open ShopVODDetailsActivity for
 * the chosen service and video.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.servercalls.ServiceCallback;
import model.ServiceInfo;
import model.VideoInfo;

import java.util.ArrayList;

public class MoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<VideoInfo> items;

    /**
     * Receives playback requests through onResult, but only for placeholder-coded videos.
     */
    ServiceCallback player;
    Activity activity;
    /**
     * A single ServiceInfo created with the adapter and passed unchanged with every playback
     * request.
     */
    ServiceInfo sharedState = new ServiceInfo();
    /**
     * Shared by every row and by both listeners, so the one-second guard applies to the whole list
     * rather than to each card.
     */
    private long lastClickTime = 0;
    String query = "";

    public MoviesAdapter(ArrayList<VideoInfo> items, Activity activity, ServiceCallback player) {
        // this.items is still null at this point, so any non-null list sets all three fields; a
        // null list leaves activity and player null as well.
        if (this.items != items) {
            this.items = items;
            this.activity = activity;
            this.player = player;
        }
    }
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movies_category_row, parent, false);
        MovieViewHolder holder = new MovieViewHolder(view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Each card is the screen width divided by 3.25, truncated to whole pixels (1080 px gives
        // 332), so a little over three cards fit across the screen. The -1 height is MATCH_PARENT.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) (displayMetrics.widthPixels / 3.25), -1));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final MovieViewHolder movieViewHolder = (MovieViewHolder) holder;
        final VideoInfo video = items.get(position);

        // A new listener is set on every bind and captures this position and video, so a recycled
        // holder always acts on the item it currently shows.
        movieViewHolder.setClickListener(new MoviesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int post, boolean isLongClick) {

                // A tap less than 1000 ms after the previous accepted tap on any card is ignored.
                // elapsedRealtime is used so that changes to the wall clock do not affect the
                // interval.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Without a network connection, neither path runs and the connection dialog is
                // shown instead.
                if (AppUtils.isNetworkConnected(activity)) {
                    if (video.serviceId.equals(AppConfig.PLACEHOLDER_CODE)) {
                        try {

                            if (video != null) {

                                // Passes the video, the shared ServiceInfo and both ids to the
                                // callback; any exception it throws is logged and swallowed.
                                player.onResult(video, sharedState, video.serviceId, video.videoId);
                            }
                        } catch (Exception e) {
                            Log.v("holderMovies Ex", "" + e.getMessage());
                        }

                    } else {
                        // Other videos open the details screen with the service and video ids as
                        // string extras, and the result returns to the activity under request code
                        // 4000.
                        Intent i = new Intent(activity, ShopVODDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceid", items.get(position).serviceId);
                        bundle.putString("videoid", items.get(position).videoId);
                        i.putExtras(bundle);
                        activity.startActivityForResult(i, 4000);
                    }
                } else {
                    AppUtils.showWifiFirstAccessDialog(activity);
                }

            }
        });

        MovieViewHolder.getTitle(movieViewHolder).setText(video.videoTitle);

        MainActivity.imageLoader.displayImage(video.logo, MovieViewHolder.getMovieImage(movieViewHolder), MainActivity.displayOptions);

        // Locked items keep both lock icons hidden. The row overlay and then the locked image are
        // raised in their parent's drawing order, and the overlay is made transparent.
        if (video.status.equals("locked")) {

            MovieViewHolder.getLockedImage(movieViewHolder).setVisibility(View.GONE);
            MovieViewHolder.getUnlockedImage(movieViewHolder).setVisibility(View.GONE);
            MovieViewHolder.getRowView(movieViewHolder).bringToFront();
            MovieViewHolder.getLockedImage(movieViewHolder).bringToFront();
            MovieViewHolder.getRowView(movieViewHolder).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));


        } else {

            // Unlocked items show the unlocked icon, and the overlay is cleared to transparent
            // here as well.
            MovieViewHolder.getLockedImage(movieViewHolder).setVisibility(View.GONE);
            MovieViewHolder.getUnlockedImage(movieViewHolder).setVisibility(View.VISIBLE);
            MovieViewHolder.getRowView(movieViewHolder).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        }

        // isHotnew selects the corner badge: "0" hides it, "1" shows new, "2" hot and "3" free.
        // Any other value leaves whatever the recycled holder last showed.
        if (video.isHotnew.equals("0")) {

            MovieViewHolder.getNewServiceImage(movieViewHolder).setVisibility(View.GONE);

        } else if (video.isHotnew.equals("1")) {

            MovieViewHolder.getNewServiceImage(movieViewHolder).setVisibility(View.VISIBLE);
            MovieViewHolder.getNewServiceImage(movieViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));

        } else if (video.isHotnew.equals("2")) {

            MovieViewHolder.getNewServiceImage(movieViewHolder).setVisibility(View.VISIBLE);
            MovieViewHolder.getNewServiceImage(movieViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));


        } else if (video.isHotnew.equals("3")) {

            MovieViewHolder.getNewServiceImage(movieViewHolder).setVisibility(View.VISIBLE);
            MovieViewHolder.getNewServiceImage(movieViewHolder).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }

        // The play button appears only on placeholder-coded videos, which are the same ones the
        // row click sends straight to the callback.
        if (video.serviceId.equals(AppConfig.PLACEHOLDER_CODE)) {
            MovieViewHolder.getPlayImage(movieViewHolder).setVisibility(View.VISIBLE);
        } else {
            MovieViewHolder.getPlayImage(movieViewHolder).setVisibility(View.GONE);
        }

        // The play button skips the network check that the row click makes, but it obeys the same
        // shared one-second guard.
        MovieViewHolder.getPlayImage(movieViewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                try {

                    if (video != null) {

                        player.onResult(video, sharedState, video.serviceId, video.videoId);
                    }
                } catch (Exception e) {
                    Log.v("Play Ex", "" + e.getMessage());
                }
            }
        });
        // Stores the bound position on the card view as its tag.
        movieViewHolder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's views once per holder and forwards taps on the whole card to the
     * listener set during binding. The static accessors give the adapter access to the private
     * fields.
     */
    private static class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView movieImage;
        private ImageView lockedImage;
        private ImageView unlockedImage;
        private ImageView newServiceImage;
        private View rowView;
        private ImageView playImage;
        private FrameLayout frameLayout;
        private MoviesAdapter.ItemClickListener clickListener;

        public MovieViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            movieImage = (ImageView) itemView.findViewById(R.id.movie_image);
            lockedImage = (ImageView) itemView.findViewById(R.id.lockedimage);
            unlockedImage = (ImageView) itemView.findViewById(R.id.unlockedimage);
            newServiceImage = (ImageView) itemView.findViewById(R.id.new_service);
            rowView = itemView.findViewById(R.id.view);
            frameLayout = itemView.findViewById(R.id.framelayout);
            playImage = itemView.findViewById(R.id.play);

            // Binding always sets clickListener before the card is shown, so a listener is in
            // place by the time onClick can fire.
            itemView.setOnClickListener(this);
        }

        static TextView getTitle(MovieViewHolder movieViewHolder) {
            return movieViewHolder.title;
        }

        static ImageView getLockedImage(MovieViewHolder movieViewHolder) {
            return movieViewHolder.lockedImage;
        }

        static ImageView getUnlockedImage(MovieViewHolder movieViewHolder) {
            return movieViewHolder.unlockedImage;
        }

        static ImageView getNewServiceImage(MovieViewHolder movieViewHolder) {
            return movieViewHolder.newServiceImage;
        }

        static ImageView getMovieImage(MovieViewHolder movieViewHolder) {
            return movieViewHolder.movieImage;
        }

        static View getRowView(MovieViewHolder movieViewHolder) {
            return movieViewHolder.rowView;
        }

        static ImageView getPlayImage(MovieViewHolder movieViewHolder) {
            return movieViewHolder.playImage;
        }

        public void setClickListener(MoviesAdapter.ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, although the listener set in
            // onBindViewHolder works from the position and video it captured.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    /**
     * Row-tap callback; the adapter always passes false for isLongClick because only plain clicks
     * are registered.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

}
