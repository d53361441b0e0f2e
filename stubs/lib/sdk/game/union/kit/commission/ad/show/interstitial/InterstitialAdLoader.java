package lib.sdk.game.union.kit.commission.ad.show.interstitial;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.AdLoadCallback;

/**
 * Stand-in for the kit's InterstitialAdLoader: the callback of a full-screen video ad.
 */
public class InterstitialAdLoader {

    public interface Callback extends AdLoadCallback {

        void onShow(String requestId, AdInfo adInfo);

        void onSkip(String requestId, AdInfo adInfo);

        void onVideoPlayComplete(String requestId, AdInfo adInfo);

        void onVideoPlayError(String requestId, AdInfo adInfo, int errorCode, String errorMsg);
    }
}
