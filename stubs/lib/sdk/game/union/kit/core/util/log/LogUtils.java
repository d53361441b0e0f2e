package lib.sdk.game.union.kit.core.util.log;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the kit's LogUtils: logs and events go to logcat, each under its own tag. An
 * event is one line: its name, then its params as a JSON object.
 */
public class LogUtils {

    public static final String TAG = "UnionKit";

    public static final String EVENT_TAG = "UnionKitEvent";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logEvent(String event) {
        Log.i(EVENT_TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(EVENT_TAG, event + " " + new JSONObject(params));
    }
}
