package lib.sdk.game.union.kit.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kit's ActivityTracker: knows the Activity last resumed and not yet destroyed,
 * from the lifecycle callbacks that init registers. The SDK's start-up calls init.
 */
public class ActivityTracker {

    private static final List<Activity> RESUMED = new ArrayList<>();

    private static Application application;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (RESUMED) {
                RESUMED.remove(activity);
                RESUMED.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (RESUMED) {
                RESUMED.remove(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /** Starts the tracking afresh on app: Activities seen before are forgotten. */
    public static synchronized void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        synchronized (RESUMED) {
            RESUMED.clear();
        }
        application = app;
        app.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    public static Activity getTopActivity() {
        synchronized (RESUMED) {
            return RESUMED.isEmpty() ? null : RESUMED.get(RESUMED.size() - 1);
        }
    }
}
