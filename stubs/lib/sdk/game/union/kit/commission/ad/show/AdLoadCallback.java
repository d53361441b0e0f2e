package lib.sdk.game.union.kit.commission.ad.show;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;

/**
 * Part of the stand-in loaders: the steps that every kind of ad reports to its callback.
 */
public interface AdLoadCallback {

    void onStartLoad(String requestId);

    void onLoadFail(String requestId, int errorCode, String errorMsg);

    void onLoadSuccess(String requestId, AdInfo adInfo);

    void onClick(String requestId, AdInfo adInfo);

    void onShowError(String requestId, AdInfo adInfo, int errorCode, String errorMsg);

    void onClose(String requestId, AdInfo adInfo);
}
