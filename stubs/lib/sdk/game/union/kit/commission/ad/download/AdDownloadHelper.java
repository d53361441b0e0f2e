package lib.sdk.game.union.kit.commission.ad.download;

import android.app.Activity;
import android.content.pm.PackageManager;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.core.util.ActivityTracker;

/**
 * Stand-in for the kit's AdDownloadHelper: an advertised game is downloaded through the store app
 * when that app is installed, else in an external browser.
 */
public class AdDownloadHelper {

    /** The store app that installs games; a placeholder name in this stand-in. */
    public static final String STORE_PACKAGE = "com.example.mmy.store";

    public static boolean isMmyDownload(AdInfo adInfo) {
        Activity activity = ActivityTracker.getTopActivity();
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
