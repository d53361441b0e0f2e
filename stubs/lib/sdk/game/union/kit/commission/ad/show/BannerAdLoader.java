package lib.sdk.game.union.kit.commission.ad.show;

import android.view.View;
import android.view.ViewGroup;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;

/**
 * Stand-in for the kit's BannerAdLoader: the handle of one banner that CommissionAdManager shows.
 */
public class BannerAdLoader {

    public interface Callback extends AdLoadCallback {

        void onShow(String requestId, BannerAdLoader callback, AdInfo adInfo, boolean showNativeUI);

        void onAdDetailDownloadClick(String requestId, AdInfo adInfo);

        void onShowFiveElement(String requestId, AdInfo adInfo);
    }

    private final String requestId;

    private final Callback callback;

    private final View strip;

    BannerAdLoader(String requestId, Callback callback, View strip) {
        this.requestId = requestId;
        this.callback = callback;
        this.strip = strip;
    }

    /** Takes the banner off its Activity and reports the close; a banner already gone stays quiet. */
    public void closeBanner(AdInfo adInfo) {
        ViewGroup parent = (ViewGroup) strip.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(strip);
        callback.onClose(requestId, adInfo);
    }
}
