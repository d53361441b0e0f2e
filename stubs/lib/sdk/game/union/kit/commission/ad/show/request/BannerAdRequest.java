package lib.sdk.game.union.kit.commission.ad.show.request;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the kit's BannerAdRequest: a request with the edge the banner goes to.
 */
public class BannerAdRequest extends AdRequest {

    public enum Position { TOP, BOTTOM }

    public final Position position;

    public BannerAdRequest(String requestId, Activity activity, String pageName, String source, Position position, Map<String, String> params) {
        super(requestId, activity, pageName, source, params);
        this.position = position;
    }
}
