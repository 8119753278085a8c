// Stand-in for com.github.florent37.materialviewpager.MaterialViewPagerHelper of the
// materialviewpager library, which no Maven repository serves. Only the members the app calls.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the MaterialViewPager of an activity for the lists shown in its pages.
 */
public class MaterialViewPagerHelper {

    private static final Map<Activity, MaterialViewPagerAnimator> animators = new HashMap<Activity, MaterialViewPagerAnimator>();

    private MaterialViewPagerHelper() {
    }

    static void register(Context context, MaterialViewPagerAnimator animator) {
        Activity activity = activityOf(context);
        if (activity != null) {
            animators.put(activity, animator);
        }
    }

    static void unregister(Context context, MaterialViewPagerAnimator animator) {
        Activity activity = activityOf(context);
        if (activity != null && animators.get(activity) == animator) {
            animators.remove(activity);
        }
    }

    /** The animator of the activity's MaterialViewPager, or null when it shows none. */
    public static MaterialViewPagerAnimator getAnimator(Context context) {
        Activity activity = activityOf(context);
        return activity == null ? null : animators.get(activity);
    }

    /**
     * Makes the header of the activity's MaterialViewPager follow the list's scrolling; the
     * list's scroll events also go on to onScrollListener when one is given.
     */
    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener) {
        MaterialViewPagerAnimator animator = getAnimator(activity);
        if (animator != null) {
            animator.registerRecyclerView(recyclerView, onScrollListener);
        }
    }

    /**
     * Unwraps ContextWrappers down to the Activity, so a wrapped context still finds its animator.
     * The library instead looks up the given context exactly as passed.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
