// Stand-in for com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter of the
// materialviewpager library, which no Maven repository serves. Only the members the app calls.
package com.github.florent37.materialviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPagerAnimator;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;

/**
 * Wraps a list's adapter and puts placeholder rows before its items, as high as the header of the
 * MaterialViewPager, so the first items show below the header. A grid passes its column count as
 * placeholderSize, so the placeholders fill the first row. getItemCount counts the placeholders.
 */
public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PLACEHOLDER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter adapter;
    private final int placeholderSize;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 1);
    }

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter, int placeholderSize) {
        this.adapter = adapter;
        this.placeholderSize = placeholderSize;
    }

    @Override
    public int getItemViewType(int position) {
        return position < placeholderSize ? TYPE_PLACEHOLDER : adapter.getItemViewType(position - placeholderSize);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLACEHOLDER) {
            View placeholder = new View(parent.getContext());
            placeholder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(placeholder) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < placeholderSize) {
            MaterialViewPagerAnimator animator = MaterialViewPagerHelper.getAnimator(holder.itemView.getContext());
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = animator != null ? animator.getHeaderHeight() : 0;
            holder.itemView.setLayoutParams(params);
            return;
        }
        adapter.onBindViewHolder(holder, position - placeholderSize);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + placeholderSize;
    }
}
