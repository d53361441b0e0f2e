package lib.sdk.game.union.kit.commission.ad.show.reward;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.interstitial.InterstitialAdLoader;

/**
 * Stand-in for the kit's RewardAdLoader: a full-screen video ad that also verifies the reward.
 */
public class RewardAdLoader {

    public interface Callback extends InterstitialAdLoader.Callback {

        void onRewardVerify(String requestId, AdInfo adInfo);
    }
}
