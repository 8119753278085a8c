/*
 * Fills a ListView with notification rows taken from the list given at construction. getView
 * writes the title, message and logo and sets a read marker. It converts the stored timestamp text
 * to milliseconds for TimeFormatter and wires the show-more text to report the notification id and
 * row position to the StringIntCallback.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.classes.TimeFormatter;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.NotificationItem;
import com.telrilio.servercalls.StringIntCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationsAdapter extends BaseAdapter {
    private ArrayList<NotificationItem> notifications = new ArrayList<>();
    private String placeholder = "";
    private Activity activity;
    int lastPosition;
    StringIntCallback listener;
    int sortMode = 0;
    int pendingCount;

    /**
     * The list is kept as given, so changes the caller makes to it appear at the next redraw; the
     * field's initial empty list is replaced here.
     */
    public NotificationsAdapter(Activity activity, ArrayList<NotificationItem> dramaItems, StringIntCallback listener) {
        this.activity = activity;
        this.notifications = dramaItems;
        this.listener = listener;

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not keep these rows for reuse.
        return -1;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not mapped to objects or ids; the callback receives the notification id
        // from the item instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        try {
            // The holder is rebuilt on each call and is not stored on the row view.
            NotificationRowHolder holder = new NotificationRowHolder();
            // The item is read before any inflation, so a bad position fails before any view work;
            // the exception is caught below.
            final NotificationItem item = notifications.get(position);

            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.notifications_row, null);
            }

            holder.rowLayout = (LinearLayout) vi.findViewById(R.id.notification_linearlayout);
            holder.divider = (View) vi.findViewById(R.id.view);
            holder.notificationId = (TextView) vi.findViewById(R.id.notification_id);
            holder.title = (TextView) vi.findViewById(R.id.notification_name);
            holder.description = (TextView) vi.findViewById(R.id.notification_description);
            holder.showMoreText = (TextView) vi.findViewById(R.id.txtShowmore);
            holder.time = (TextView) vi.findViewById(R.id.notification_time);
            holder.image = (ImageView) vi.findViewById(R.id.notification_image);

            holder.title.setText(item.title);
            holder.description.setText(item.message);

            // An isRead of "1" marks a read item, whose marker stays invisible but still takes
            // space.
            if (item.isRead.equals("1")) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            MainActivity.imageLoader.displayImage(item.logo, holder.image, MainActivity.displayOptions);

            long time = 0;
            String prevDate = item.time;
            // Timestamps must match "yyyy-MM-dd HH:mm:ss" and are read in the device's default
            // time zone.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // If parsing fails, the stack trace is printed and time stays 0, and that 0 is still
            // passed to TimeFormatter.
            try {
                Date d = f.parse(prevDate);
                time = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.time.setText(TimeFormatter.format(activity, time));
            holder.showMoreText.setVisibility(View.VISIBLE);
            // Sound effects are turned off so that tapping the show-more text makes no click
            // sound.
            holder.showMoreText.setSoundEffectsEnabled(false);
            holder.showMoreText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v("notification id", "" + item.id);
                    if (item != null) {
                        Log.v("notification id", "" + item.id);
                        // Reports the id and this row's position to the callback. The listener is
                        // rebound on every getView, so a reused row reports the item it currently
                        // shows.
                        listener.onNotificationSelected(item.id, position);

                    }
                }
            });

        } catch (Exception e) {
            // Any other failure is logged, and the row is returned with whatever was filled in
            // before the failure.
            Log.v("Notification GetView", "" + e.getMessage());
        }

        return vi;

    }

    public class NotificationRowHolder {
        LinearLayout rowLayout;
        TextView notificationId;
        TextView title;
        TextView description;
        TextView time;
        TextView showMoreText;
        ImageView image;
        View divider;
    }

}
