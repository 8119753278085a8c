/*
 * Shows one unchanged list_item_card layout per element of the given list. Because
 * onBindViewHolder writes nothing, the list contents affect only how many cards appear.
 */
package com.telrilio.mobile.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.mobile.R;

import java.util.List;

public class ListCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Object> items;

    public ListCardAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used to wrap the
        // inflated card.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
