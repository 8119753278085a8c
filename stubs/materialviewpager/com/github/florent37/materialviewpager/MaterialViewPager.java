// Stand-in for com.github.florent37.materialviewpager.MaterialViewPager of the materialviewpager
// library, which no Maven repository serves. Only the members the app calls.
package com.github.florent37.materialviewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A pager under a header. The layout that names this view nests its parts in it: the ViewPager
 * filling it, and over the pager's top the header, that is a Toolbar with the
 * PagerSlidingTabStrip below it, and optionally an ImageView as a direct child for the header
 * image. The lists of the pages start with placeholder rows as high as the header
 * (RecyclerViewMaterialAdapter) and move the header up as they scroll (MaterialViewPagerHelper).
 */
public class MaterialViewPager extends FrameLayout {

    private final MaterialViewPagerAnimator animator = new MaterialViewPagerAnimator(this);
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTitleStrip;
    private ImageView headerImage;
    private int headerColor;
    private int headerHeight;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered at once, because the pages register their lists before this view is
        // attached to a window.
        MaterialViewPagerHelper.register(context, animator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbar = find(this, Toolbar.class);
        viewPager = find(this, ViewPager.class);
        pagerTitleStrip = find(this, PagerSlidingTabStrip.class);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                headerImage = (ImageView) getChildAt(i);
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaterialViewPagerHelper.register(getContext(), animator);
    }

    @Override
    protected void onDetachedFromWindow() {
        MaterialViewPagerHelper.unregister(getContext(), animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View lowest = pagerTitleStrip != null ? pagerTitleStrip : toolbar;
        int height = 0;
        if (lowest != null) {
            height = lowest.getBottom();
            for (ViewParent parent = lowest.getParent(); parent != this && parent instanceof View;
                    parent = parent.getParent()) {
                height += ((View) parent).getTop();
            }
        }
        if (height != headerHeight) {
            headerHeight = height;
            // The lists were laid out before the header got its height: their placeholders
            // take the new height on the next pass.
            post(new Runnable() {
                @Override
                public void run() {
                    animator.onHeaderHeightChanged();
                }
            });
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return pagerTitleStrip;
    }

    /** Fades the header (the toolbar's background) to the given color in fadeDuration ms. */
    public void setColor(int color, int fadeDuration) {
        if (toolbar == null) {
            return;
        }
        Drawable background = toolbar.getBackground();
        int from = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : headerColor;
        headerColor = color;
        ValueAnimator fade = ValueAnimator.ofArgb(from, color);
        fade.setDuration(fadeDuration);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        fade.start();
    }

    /** Loads the image at url into the header image and fades it in over fadeDuration ms. */
    public void setImageUrl(String url, final int fadeDuration) {
        if (headerImage == null) {
            return;
        }
        headerImage.setAlpha(0f);
        Picasso.with(getContext()).load(url).noFade().into(headerImage, new Callback() {
            @Override
            public void onSuccess() {
                headerImage.animate().alpha(1f).setDuration(fadeDuration).start();
            }

            @Override
            public void onError() {
            }
        });
    }

    int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Moves the header up with the list scrolled by yOffset px, until the toolbar is out of sight;
     * the tab strip then stays at the top.
     */
    void scrollHeader(float yOffset) {
        float maxShift = toolbar != null ? toolbar.getHeight() : 0;
        float shift = -Math.min(Math.max(yOffset, 0f), maxShift);
        View[] header = {toolbar, pagerTitleStrip, headerImage};
        for (View view : header) {
            if (view != null) {
                view.setTranslationY(shift);
            }
        }
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
