// Stand-in for com.github.florent37.materialviewpager.MaterialViewPagerAnimator of the
// materialviewpager library, which no Maven repository serves. Only the members the app calls and
// those MaterialViewPagerHelper and RecyclerViewMaterialAdapter need.
package com.github.florent37.materialviewpager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the header of one MaterialViewPager with the scrolling of the lists registered on it.
 */
public class MaterialViewPagerAnimator {

    private final MaterialViewPager materialViewPager;
    private final List<RecyclerView> recyclerViews = new ArrayList<RecyclerView>();

    MaterialViewPagerAnimator(MaterialViewPager materialViewPager) {
        this.materialViewPager = materialViewPager;
    }

    /** Places the header as for a list scrolled by yOffset px; 0 shows the whole header. */
    public void onMaterialScrolled(Object source, float yOffset) {
        // This stub only moves the header. The library's animator also changes the toolbar colour
        // and moves the logo as the list scrolls.
        materialViewPager.scrollHeader(yOffset);
    }

    /** The height of the header over the top of the pages, in px (0 before the first layout). */
    public int getHeaderHeight() {
        return materialViewPager.getHeaderHeight();
    }

    void registerRecyclerView(RecyclerView recyclerView, final RecyclerView.OnScrollListener onScrollListener) {
        if (recyclerViews.contains(recyclerView)) {
            return;
        }
        recyclerViews.add(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onMaterialScrolled(recyclerView, recyclerView.computeVerticalScrollOffset());
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    void onHeaderHeightChanged() {
        for (RecyclerView recyclerView : recyclerViews) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
