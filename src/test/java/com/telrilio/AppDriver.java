package com.telrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric the way a user goes: lets the main looper run until the app's
 * background tasks have answered, and opens each screen the app starts.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until done holds; the tasks' answers are delivered on it. */
    public static void until(BooleanSupplier done) {
        // The wait is capped at 20 seconds, so a screen that never gets there fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            // idle runs what is already posted on the main looper, where the background tasks
            // deliver their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background threads time to finish before the looper is
                // checked again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As until, and moves the clock on a little each round so that the screens draw (lists lay out their rows). */
    public static void untilDrawn(BooleanSupplier done) {
        until(() -> {
            // The clock moves 20 ms each round, because lists lay out rows only when time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** The user allows what the app asks for (phone state, contacts, camera, storage). */
    public static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A moment passes (the screens ignore a second tap within a second). */
    public static void pause() {
        // 1100 ms exceeds the one-second window in which the screens ignore a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lets the given milliseconds pass on the main looper (timers, debounces, animations). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view as a user does, a moment after the last tap. */
    public static void tap(View view) {
        // The pause comes first, so a tap right after another tap is not dropped.
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen's drawer and taps its item at position as a finger does (down, then up). */
    public static void tapDrawerItem(Activity main, int position) {
        pause();
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(com.telrilio.mobile.R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.telrilio.mobile.R.id.drawerList);
        // The row must be scrolled into view first, because findViewByPosition returns null for
        // rows not laid out.
        list.scrollToPosition(position);
        untilDrawn(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View item = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the centre of the row.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap, not a drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls a list down from its top as a finger does, so that its swipe-refresh layout reloads it,
     * and waits for the spinner to stop, as a user does before pulling the next list: refreshes
     * rewrite tables that the other lists read.
     */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) {
        pause();
        float x = layout.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The finger goes down near the top, at y 20, so the layout sees a pull starting from its
        // top.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
        // The moves go to y 60, 180, 300 and 420, a 400 px drag with rising timestamps.
        for (int y = 60; y <= 420; y += 120) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP, x, 420, 0));
        pause();
        // The layout tells its listener when the spinner's view animation ends; Robolectric never
        // draws that animation, so its end is handed on here.
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        try {
            // mListener is the field name inside SwipeRefreshLayout. If that name changes, this
            // throws and the test fails.
            java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting until the spinner stops keeps the next pull from racing this refresh over shared
        // tables.
        until(() -> !layout.isRefreshing());
    }

    /** Waits for the app to start a screen and returns the intent it sent (the screen is not created). */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept from the very call that
        // returned it.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Swipes the list's row at position sideways out of the list, as a finger does. */
    public static void swipeAway(android.widget.ListView list, int position) {
        pause();
        // Child views are indexed from the first visible row, not from the adapter position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getBottom() - 3; // on the row itself, below its (possibly clickable) children
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        // Four moves each add a fifth of the width. The finger ends at 10 + 0.8 × width, far
        // enough to count as a swipe.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100 * step, android.view.MotionEvent.ACTION_MOVE,
                    10 + step * list.getWidth() / 5f, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP,
                10 + 4 * list.getWidth() / 5f, y, 0));
        pause();
    }

    /** Waits for the app to start cls, then creates and shows that screen. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The intent is printed on failure, for a start that named no component.
        assertNotNull(next[0].toString(), next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is shown.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }
}
