package com.ss.union.game.sdk.v.ad.callback;

/**
 * Hears how a reward or interstitial ad ended.
 */
public interface IAdListener {

    void onSuccess(int adType);

    void onError(int code, String message);
}
