/*
 * Feeds a list or grid view with VideoInfo rows in one of two layouts, chosen by the layoutType
 * string given to the constructor. Type "1" inflates list_view_vod_cell, forces each cell's frame
 * to the row height passed in, and drives the lock icons and overlay. Any other type inflates
 * services_row and only keeps its lock icon hidden. Both layouts fill the id, name and description
 * text, load the logo through the image loader on MainActivity, and map the isHotnew code to a
 * badge.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.VideoInfo;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter  {

    private Activity activity;
    private ArrayList<VideoInfo> items = new ArrayList<>();
    private String layoutType;
    /**
     * Height in pixels applied to each cell frame; it is only read when layoutType is "1".
     */
    int rowHeight;

    public ServiceAdapter(Activity activity, ArrayList<VideoInfo> nweItems, String layoutType, int rowHeight) {
        super();
        this.activity = activity;
        // The list is held by reference, so getCount and getView see later changes the caller
        // makes to it.
        this.items = nweItems;
        this.layoutType = layoutType;
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View i, ViewGroup viewGroup) {
        View v = i;
        try {
            ListRowHolder listRowHolder = new ListRowHolder();
            // Since layoutType is fixed at construction, a recycled view always has the same
            // layout this adapter would inflate now.
            if(i==null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutType.equals("1")) {
                    v = vi.inflate(R.layout.list_view_vod_cell, null);
                } else {
                    v = vi.inflate(R.layout.services_row, null);
                }
            }
            else {
                v = i;
            }
            final VideoInfo item = items.get(position);
            listRowHolder.serviceId = (TextView) v.findViewById(R.id.serviceid);
            listRowHolder.serviceName = (TextView) v.findViewById(R.id.servicename);
            listRowHolder.description = (TextView) v.findViewById(R.id.description);
            listRowHolder.serviceImage = (ImageView) v.findViewById(R.id.serviceimage);
            listRowHolder.newServiceImage = (ImageView) v.findViewById(R.id.new_service);
            listRowHolder.lockedImage = (ImageView) v.findViewById(R.id.lockedimage);
            // The frame, unlocked icon and overlay are looked up only for layout "1", and the code
            // below touches them only in that layout.
            if (layoutType.equals("1")) {
                listRowHolder.frameLayout = (FrameLayout) v.findViewById(R.id.framelayout);
                listRowHolder.unlockedImage = (ImageView) v.findViewById(R.id.unlockedimage);
                listRowHolder.overlayView = v.findViewById(R.id.view);

            }

            listRowHolder.serviceId.setText(item.videoId);
            listRowHolder.serviceName.setText(item.videoName);
            listRowHolder.description.setText(item.videoDescription);

            MainActivity.imageLoader.displayImage(item.logo,
                    listRowHolder.serviceImage, MainActivity.displayOptions);

            if (layoutType.equals("1")) {
                // Each cell frame gets full width and the fixed rowHeight, e.g. 400 px tall for a
                // rowHeight of 400, whatever its content.
                listRowHolder.frameLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                // In layout "1" a locked item hides both lock icons and brings the overlay and
                // locked icon to the front, while any other status shows the unlocked icon. Either
                // way the overlay background is set to transparent.
                if (item.status.equals("locked")) {
                    listRowHolder.lockedImage.setVisibility(View.GONE);
                    listRowHolder.unlockedImage.setVisibility(View.GONE);
                    listRowHolder.overlayView.bringToFront();
                    listRowHolder.lockedImage.bringToFront();
                    listRowHolder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                }
                else
                {
                    listRowHolder.lockedImage.setVisibility(View.GONE);
                    listRowHolder.unlockedImage.setVisibility(View.VISIBLE);
                    listRowHolder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                }
            } else {
                // The services_row layout hides the lock icon for both statuses.
                if (item.status.equals("locked")) {
                    listRowHolder.lockedImage.setVisibility(View.GONE);
                } else {
                    listRowHolder.lockedImage.setVisibility(View.GONE);
                }
            }

            // Badge mapping: "0" hides it, "1" new, "2" hot, "3" free; other codes leave the badge
            // the recycled view last showed.
            if (item.isHotnew.equals("0")) {
                listRowHolder.newServiceImage.setVisibility(View.GONE);
            } else if (item.isHotnew.equals("1")) {
                listRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                listRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
            } else if (item.isHotnew.equals("2")) {
                listRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                listRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
            } else if (item.isHotnew.equals("3")) {
                listRowHolder.newServiceImage.setVisibility(View.VISIBLE);
                listRowHolder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
            }

        } catch (Exception e) {
            // Binding errors, such as a null status or isHotnew field, are logged with the stack
            // trace, and the partly filled row is still returned.
            Log.e("ServicesListAdapter GetView", "Error!", e);
        }
        return v;
    }

    /**
     * The holder is built anew on each getView call and not kept on the row, so every bind repeats
     * the view lookups.
     */
    public class ListRowHolder {
        TextView serviceId;
        TextView serviceName;
        TextView description;
        ImageView serviceImage;
        ImageView lockedImage;
        ImageView newServiceImage;
        ImageView unlockedImage;
        private View overlayView;
        FrameLayout frameLayout;
    }

}
