package lib.sdk.game.union.kit.core.util;

import android.app.Activity;

/**
 * Stand-in for the kit's PageUtils: the page is the top Activity's class name.
 */
public class PageUtils {

    public static String getPageName() {
        Activity activity = ActivityTracker.getTopActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
