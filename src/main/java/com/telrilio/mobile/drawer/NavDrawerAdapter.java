/*
 * Binds a list of DrawerItem entries to the rows of a navigation drawer RecyclerView.
 * onCreateViewHolder inflates a row and NavDrawerViewHolder caches its views. onBindViewHolder
 * picks each row's icon and divider by its fixed position (0 to 8) and highlights the row whose
 * position equals MainActivity.currentTab. removeItem changes the shared list and tells the
 * adapter which positions moved.
 */
package com.telrilio.mobile.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavDrawerViewHolder> {

    /**
     * The constructor replaces this with the caller's list itself, so removeItem also removes from
     * that list.
     */
    List<DrawerItem> items = Collections.emptyList();

    private LayoutInflater inflater;
    private Context context;

    public NavDrawerAdapter(Context context, List<DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = data;

    }

    /**
     * Rows after the removed one move up, and their icons come from position, so they must be
     * rebound. With 9 items and position 2 removed, size becomes 8 and positions 2 to 7 (count 6)
     * are refreshed. The entry formerly at 3 is then drawn with ic_favorite.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public void onBindViewHolder(NavDrawerViewHolder holder, final int position) {

        DrawerItem current = items.get(position);

        holder.title.setText(current.getTitle());

        // Recycled rows may carry GONE views from a hidden position 6 row, so every bind first
        // makes all four views visible again.
        holder.icon.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.background.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);

        // Each branch only sets the icon and divider. Positions above 8 keep the recycled row's
        // previous icon.
        if(position==0) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_home));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if(position==1) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_history));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if(position==2){
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if(position==3) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mycontent));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if(position==4) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_feedback));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if(position==5) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_setting));
            holder.divider.setVisibility(View.VISIBLE);
        }
        // When disabled, all four views are set to GONE, so the row keeps its slot in the list but
        // shows nothing.
        if(position==6){
            // The support entry is only shown when enabled in the configuration
            if (AppConfig.SETTING_ZERO.equals("1")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.support));
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }
        }
        // The last two rows, share and logout, are drawn without a divider.
        if(position==7){
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.share_app));
            holder.divider.setVisibility(View.GONE);
        }
        if(position==8){
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logout));
            holder.divider.setVisibility(View.GONE);
        }

        // Selection is recomputed from currentTab on every bind, so the flag stored on the
        // DrawerItem only reflects the last time that row was bound.
        if (MainActivity.currentTab == position) {
            current.setSelected(true);
        } else {
            current.setSelected(false);
        }

        if (current.getSelected()) {
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.background_primary));
        } else {
            holder.background.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public NavDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new NavDrawerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById. The id background_relativelayout is cast to LinearLayout, so the row layout
     * must use a LinearLayout there.
     */
    class NavDrawerViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View divider;
        LinearLayout background;

        public NavDrawerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            divider = itemView.findViewById(R.id.view);
            background = (LinearLayout) itemView.findViewById(R.id.background_relativelayout);
        }
    }

}
