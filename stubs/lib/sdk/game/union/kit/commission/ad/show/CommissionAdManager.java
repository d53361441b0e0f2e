package lib.sdk.game.union.kit.commission.ad.show;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.interstitial.InterstitialAdLoader;
import lib.sdk.game.union.kit.commission.ad.show.request.AdRequest;
import lib.sdk.game.union.kit.commission.ad.show.request.BannerAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.request.InterstitialAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.request.RewardAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.reward.RewardAdLoader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the kit's CommissionAdManager, the ad service itself. Ads come from an inventory
 * that the app fills with addAd, each shown once, and go onto the request's Activity as plain
 * views. A full-screen ad's video counts as played after VIDEO_MILLIS on the main looper.
 */
public class CommissionAdManager {

    public static final int NO_AD_CODE = 20001;

    public static final String NO_AD_MSG = "暂无广告可用";

    public static final int ACTIVITY_GONE_CODE = 40001;

    public static final long VIDEO_MILLIS = 5000;

    private static final Deque<AdInfo> INVENTORY = new ArrayDeque<>();

    public static synchronized void addAd(AdInfo adInfo) {
        INVENTORY.add(adInfo);
    }

    private static synchronized AdInfo nextAd() {
        return INVENTORY.poll();
    }

    /** Loads the next ad for request; null when it failed to load or can't be shown. */
    private static AdInfo load(AdRequest request, AdLoadCallback callback) {
        callback.onStartLoad(request.requestId);
        AdInfo ad = nextAd();
        if (ad == null) {
            callback.onLoadFail(request.requestId, NO_AD_CODE, NO_AD_MSG);
            return null;
        }
        callback.onLoadSuccess(request.requestId, ad);
        if (isGone(request.activity)) {
            callback.onShowError(request.requestId, ad, ACTIVITY_GONE_CODE, "Activity is finishing or destroyed");
            return null;
        }
        return ad;
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    private static LinearLayout panel(Activity activity, String tag, int color) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setTag(tag);
        panel.setBackgroundColor(color);
        return panel;
    }

    private static View tappable(TextView view, String text, String tag, Runnable action) {
        view.setText(text);
        view.setTag(tag);
        view.setOnClickListener(v -> action.run());
        return view;
    }

    public static void showBannerAd(BannerAdRequest request, BannerAdLoader.Callback callback) {
        AdInfo ad = load(request, callback);
        if (ad == null) {
            return;
        }
        String id = request.requestId;
        Activity activity = request.activity;
        LinearLayout strip = panel(activity, "banner", Color.LTGRAY);
        BannerAdLoader loader = new BannerAdLoader(id, callback, strip);
        strip.addView(tappable(new TextView(activity), ad.getGameName(), "banner_name", () -> callback.onClick(id, ad)));
        strip.addView(tappable(new Button(activity), "Download", "banner_download", () -> callback.onAdDetailDownloadClick(id, ad)));
        strip.addView(tappable(new Button(activity), "Info", "banner_info", () -> callback.onShowFiveElement(id, ad)));
        strip.addView(tappable(new Button(activity), "Close", "banner_close", () -> loader.closeBanner(ad)));
        int gravity = request.position == BannerAdRequest.Position.TOP ? Gravity.TOP : Gravity.BOTTOM;
        activity.addContentView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        callback.onShow(id, loader, ad, false);
    }

    public static void showRewardAd(RewardAdRequest request, RewardAdLoader.Callback callback) {
        showFullScreenAd(request, callback);
    }

    public static void showInterstitialAd(InterstitialAdRequest request, InterstitialAdLoader.Callback callback) {
        showFullScreenAd(request, callback);
    }

    /** A reward ad is an interstitial whose played video also verifies the reward. */
    private static void showFullScreenAd(AdRequest request, InterstitialAdLoader.Callback callback) {
        AdInfo ad = load(request, callback);
        if (ad == null) {
            return;
        }
        String id = request.requestId;
        Activity activity = request.activity;
        Handler video = new Handler(Looper.getMainLooper());
        LinearLayout screen = panel(activity, "ad_screen", Color.DKGRAY);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Taps on the screen stay with the ad instead of reaching the game below it.
        screen.setClickable(true);
        TextView name = new TextView(activity);
        name.setText(ad.getGameName());
        name.setTextColor(Color.WHITE);
        screen.addView(name);
        screen.addView(tappable(new Button(activity), "Download", "ad_download", () -> callback.onClick(id, ad)));
        screen.addView(tappable(new Button(activity), "Skip", "ad_skip", () -> {
            video.removeCallbacksAndMessages(null);
            callback.onSkip(id, ad);
        }));
        screen.addView(tappable(new Button(activity), "Close", "ad_close", () -> {
            video.removeCallbacksAndMessages(null);
            ((ViewGroup) screen.getParent()).removeView(screen);
            callback.onClose(id, ad);
        }));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onShow(id, ad);
        video.postDelayed(() -> {
            if (isGone(activity)) {
                callback.onVideoPlayError(id, ad, ACTIVITY_GONE_CODE, "Activity is finishing or destroyed");
                return;
            }
            callback.onVideoPlayComplete(id, ad);
            if (callback instanceof RewardAdLoader.Callback) {
                ((RewardAdLoader.Callback) callback).onRewardVerify(id, ad);
            }
        }, VIDEO_MILLIS);
    }
}
