package com.ss.union.game.sdk.v.ad.callback;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;

/**
 * Hears what happens to a banner ad.
 */
public interface IBannerListener {

    void onAdShow(BannerAdResult result);

    void onAdShowFail(int code, String message);

    void onAdClicked();

    void onAdClosed();
}
