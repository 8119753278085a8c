// Stand-in for com.astuetz.PagerSlidingTabStrip, the tab strip that the materialviewpager header
// holds. The served 1.0.1 binds to the old support library's ViewPager, which cannot hold the app's
// AndroidX fragments, so this one binds to the AndroidX ViewPager. Only the members the app calls.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of the pager, titled with the adapter's page titles; a tap selects the page and
 * the selected tab is shown in bold.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private ViewPager pager;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs here; the library throws IllegalStateException.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = pager != null && pager.getCurrentItem() == i;
            // Only the selected tab takes the style, unlike the library.
            tab.setTypeface(typeface, selected ? typefaceStyle : Typeface.NORMAL);
        }
    }
}
