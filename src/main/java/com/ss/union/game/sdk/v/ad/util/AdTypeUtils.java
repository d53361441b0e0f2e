/*
 * Sorts the int ad types a game passes: 1 is a reward ad, 2 an interstitial, and any other value
 * is neither.
 */
package com.ss.union.game.sdk.v.ad.util;

public class AdTypeUtils {

    private static final int TYPE_REWARD = 1;

    private static final int TYPE_INTERSTITIAL = 2;

    public static boolean isRewardAd(int adType) {
        return adType == TYPE_REWARD;
    }

    public static boolean isInterstitialAd(int adType) {
        return adType == TYPE_INTERSTITIAL;
    }
}
