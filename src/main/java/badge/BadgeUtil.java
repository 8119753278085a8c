package badge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the number shown on the app's launcher icon. The count is kept in the "badge" preferences
 * and sent to the launcher with the BADGE_COUNT_UPDATE broadcast that launchers with icon badges
 * listen for; a launcher without badges ignores it.
 */
public class BadgeUtil {

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    static final String PREFS_NAME = "badge";
    static final String COUNT_KEY = "badge_count";

    public static void applyCount(Context context, int count) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(COUNT_KEY, count).apply();

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher matches the badge to the icon of the app's launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null && launchIntent.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Clears the icon's number (a count of 0).
     */
    public static void removeCount(Context context) {
        applyCount(context, 0);
    }
}
