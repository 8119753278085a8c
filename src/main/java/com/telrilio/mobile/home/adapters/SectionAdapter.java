/*
 * Lays out search results as a vertical list of titled sections, each holding its own horizontal
 * RecyclerView of cards. onBindViewHolder picks a localized title from the section type and hides
 * the whole section when it has no results. It then sets the strip height from the screen width
 * and attaches a fresh horizontal LinearLayoutManager and a new SearchRowAdapter built from the
 * section's results and type. SearchRowAdapter then sizes the card widths and handles card clicks,
 * so this adapter only arranges the sections.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.mobile.R;
import model.Section;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Section> items;
    Activity activity;

    public SectionAdapter(ArrayList<Section> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }


    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_adapter_new, parent, false);

        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final  RecyclerView.ViewHolder holder, final int position) {
        final Section section = items.get(position);
        SectionViewHolder rowViewHolder = (SectionViewHolder) holder;

        // The installed listener has an empty body, so a tap on the section row itself opens
        // nothing.
        rowViewHolder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {

            }
        });

        // A type outside the six known names leaves the title text as the recycled row last had
        // it.
        if (section.type.equals("Bundles")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.bundles));
        } else if (section.type.equals("Live")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.channel));
        } else if (section.type.equals("Series")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.series));
        } else if (section.type.equals("Plays")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.plays));
        } else if (section.type.equals("Clips")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.clip));
        } else if (section.type.equals("Movies")) {
            ((SectionViewHolder) holder).title.setText(activity.getResources().getString(R.string.movie));
        }

        // Empty sections collapse their title and strip with GONE, so they take no vertical space.
        if (section.results.size() > 0) {
            ((SectionViewHolder) holder).title.setVisibility(View.VISIBLE);
            ((SectionViewHolder) holder).recyclerView.setVisibility(View.VISIBLE);
        } else {
            ((SectionViewHolder) holder).title.setVisibility(View.GONE);
            ((SectionViewHolder) holder).recyclerView.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int thirdWidth = displayMetrics.widthPixels / 3;

        // Strips are a third of the screen width tall, and Movies or unknown types get 1.2 times
        // that. On a 1080 px screen that is 360 px against 432 px.
        int heightt = thirdWidth;
        if (section.type.equals("Bundles")) {
            heightt = thirdWidth;
        } else if (section.type.equals("Live")) {
            heightt = thirdWidth;
        } else if (section.type.equals("Clips")) {
            heightt = thirdWidth;
        } else if (section.type.equals("Series")) {
            heightt = thirdWidth;
        } else if (section.type.equals("Plays")) {
            heightt = thirdWidth;
        } else {
            // Movies and any other section type get taller rows
            heightt = (int)((double)thirdWidth * 1.2);
        }

        // Width is wrap_content and only the height is fixed.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.height = heightt;

        rowViewHolder.recyclerView.setLayoutParams(param);

        // A new layout manager and inner adapter are built on every bind. A recycled section row
        // therefore never keeps the cards or scroll position of the section it showed before.
        rowViewHolder.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rowViewHolder.recyclerView.setLayoutManager(rowViewHolder.layoutManager);
        rowViewHolder.innerAdapter = new SearchRowAdapter(section.results, activity, section.type);
        rowViewHolder.recyclerView.setAdapter(rowViewHolder.innerAdapter);
        if (rowViewHolder.innerAdapter != null) {
            rowViewHolder.innerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a section's title and its horizontal RecyclerView, along with the manager and adapter
     * last attached to it.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final TextView title;
        RecyclerView recyclerView;
        LinearLayoutManager layoutManager;
        SearchRowAdapter innerAdapter;

        private ItemClickListener listener;

        public SectionViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.servicename);
            int getItemCountOfAdapter = items.size();

            itemView.setOnClickListener(this);
            // The strip's RecyclerView is looked up once per holder; its layout manager and
            // adapter are set later, on each bind.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.listview1);

        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition(), false);
        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }


}
