package lib.sdk.game.union.kit.commission.ad.show.request;

import android.app.Activity;

import java.util.Map;

/**
 * Part of the stand-in requests: what every request carries, and the Activity to show on.
 */
public abstract class AdRequest {

    public final String requestId;

    public final Activity activity;

    public final String pageName;

    public final String source;

    public final Map<String, String> params;

    protected AdRequest(String requestId, Activity activity, String pageName, String source, Map<String, String> params) {
        this.requestId = requestId;
        this.activity = activity;
        this.pageName = pageName;
        this.source = source;
        this.params = params;
    }
}
