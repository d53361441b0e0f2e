/*
 * Runs a scripted game session under Robolectric and prints what the listeners hear, with logcat
 * sent to stdout so events print among the GAME: lines. It starts activity tracking, opens a plain
 * Activity and stocks three ads. It then shows a reward ad, an interstitial and a top banner
 * through CommissionAdService, tapping their views by tag. Each step depends on the one before it:
 * the Activity must be resumed after tracking starts, and every show needs an ad left in the
 * inventory.
 */
package com.ss.union.game.sdk.v.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;
import com.ss.union.game.sdk.v.ad.service.CommissionAdService;

import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.CommissionAdManager;
import lib.sdk.game.union.kit.core.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The example: a game that shows a reward ad, an interstitial and a banner under Robolectric, and
 * prints what its listeners hear, with logcat. Kept out of the test run; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissionAdExample {

    /**
     * Builds a listener that only prints, tagging each line with ad so the reward output and the
     * interstitial output can be told apart.
     */
    private static IAdListener listener(String ad) {
        return new IAdListener() {
            @Override
            public void onSuccess(int adType) {
                System.out.println("GAME: " + ad + " onSuccess(" + adType + ")");
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("GAME: " + ad + " onError(" + code + ", " + message + ")");
            }
        };
    }

    /**
     * Searches the whole decor view, so views added with addContentView are found. A tag that is
     * not present makes findViewWithTag return null, and performClick then throws a
     * NullPointerException.
     */
    private static void tap(Activity game, String tag) {
        System.out.println("GAME: taps " + tag);
        game.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void run() {
        // Sends android.util.Log output captured by Robolectric to stdout, so logged events appear
        // in order with the printed lines.
        ShadowLog.stream = System.out;
        // As the SDK's start-up does.
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        // setup() takes the Activity through create, start and resume. It must run after
        // ActivityTracker.init, because init forgets Activities already seen, and the resume is
        // what makes this Activity the top one.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Three ads for three shows: each load takes the next ad from a static queue, and a show
        // with the queue empty fails to load.
        CommissionAdManager.addAd(new AdInfo("1001", "Star Farm", "com.example.starfarm"));
        CommissionAdManager.addAd(new AdInfo("1002", "Tower Rush", "com.example.towerrush"));
        CommissionAdManager.addAd(new AdInfo("1003", "Pixel Golf", "com.example.pixelgolf"));
        CommissionAdService service = CommissionAdService.getInstance();
        // Collections.singletonMap is immutable; the same map goes to all three shows.
        Map<String, String> params = Collections.singletonMap("scene", "example");

        System.out.println("GAME: reward ad");
        service.showAd(1, params, listener("reward"));
        // Advances the main looper by VIDEO_MILLIS so the delayed task that completes the video
        // and verifies the reward runs. Without this step the close would come before that task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommissionAdManager.VIDEO_MILLIS));
        tap(game, "ad_close");

        System.out.println("GAME: interstitial ad");
        // Type 2, an interstitial. No looper advance comes before its close; the test class
        // expects a close alone to give onSuccess for this type.
        service.showAd(2, params, listener("interstitial"));
        // No store app is installed here, so the test class expects this tap to be reported with
        // action external_browser.
        tap(game, "ad_download");
        tap(game, "ad_close");

        System.out.println("GAME: banner ad at the top");
        // A one-element array lets the anonymous listener hand the result out, since a captured
        // local must be effectively final.
        BannerAdResult[] banner = new BannerAdResult[1];
        // Location 1 puts the banner on the top edge; the test class checks that 0 puts it at the
        // bottom.
        service.showBannerAd(1, params, new IBannerListener() {
            @Override
            public void onAdShow(BannerAdResult result) {
                System.out.println("GAME: banner onAdShow(" + result.requestId + ", location " + result.location + ")");
                banner[0] = result;
            }

            @Override
            public void onAdShowFail(int code, String message) {
                System.out.println("GAME: banner onAdShowFail(" + code + ", " + message + ")");
            }

            @Override
            public void onAdClicked() {
                System.out.println("GAME: banner onAdClicked()");
            }

            @Override
            public void onAdClosed() {
                System.out.println("GAME: banner onAdClosed()");
            }
        });
        // onAdShow runs before showBannerAd returns when the banner is shown, so null here means
        // it was not shown.
        if (banner[0] != null) {
            System.out.println("GAME: closes the banner");
            // The test class expects close() to remove the banner and to end with onAdClosed.
            banner[0].close();
        }
    }
}
