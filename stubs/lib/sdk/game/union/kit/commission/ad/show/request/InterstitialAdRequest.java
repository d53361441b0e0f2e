package lib.sdk.game.union.kit.commission.ad.show.request;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the kit's InterstitialAdRequest.
 */
public class InterstitialAdRequest extends AdRequest {

    public InterstitialAdRequest(String requestId, Activity activity, String pageName, String source, Map<String, String> params) {
        super(requestId, activity, pageName, source, params);
    }
}
