/*
 * Drives CommissionAdService as a game would, under Robolectric, and checks two outputs. One is
 * the listener calls, recorded as strings into heard in the order they came. The other is the
 * events logged under LogUtils.EVENT_TAG, each read from logcat as a name, a space, then its
 * params as JSON. Each test resets activity tracking, opens a plain Activity, adds the ads it
 * needs to the static inventory, and taps the ad's views by tag. eventNames, events and event all
 * read the same log, so every assert on events covers everything logged in that test.
 */
package com.ss.union.game.sdk.v.ad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;

import lib.sdk.game.union.kit.commission.ad.download.AdDownloadHelper;
import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.CommissionAdManager;
import lib.sdk.game.union.kit.core.util.ActivityTracker;
import lib.sdk.game.union.kit.core.util.log.LogUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad service as a game calls it, with the stand-in ad service of stubs/ behind it. The
 * inventory of ads is static: each test shows every ad that it adds.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissionAdServiceTest {

    /**
     * Ad types as the service takes them: 1 for a reward ad, 2 for an interstitial.
     */
    private static final int REWARD = 1;

    private static final int INTERSTITIAL = 2;

    /**
     * The tests expect this game's id, name and package to appear in every event after start_load.
     */
    private static final AdInfo AD = new AdInfo("g-42", "Star Farm", "com.example.starfarm");

    private final CommissionAdService service = CommissionAdService.getInstance();

    /**
     * A mutable copy, so the reward test can check afterwards that nothing was written into it;
     * with an immutable map a write would throw instead of showing up as a difference.
     */
    private final Map<String, String> params = new HashMap<>(Collections.singletonMap("scene", "level_end"));

    /**
     * One string per listener call, in order, so a test can compare the whole sequence at once.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Set by onAdShow; the banner test reads the request id and location from it and closes the
     * banner through it.
     */
    private BannerAdResult bannerResult;

    private final IAdListener adListener = new IAdListener() {
        @Override
        public void onSuccess(int adType) {
            heard.add("onSuccess " + adType);
        }

        @Override
        public void onError(int code, String message) {
            heard.add("onError " + code + " " + message);
        }
    };

    private final IBannerListener bannerListener = new IBannerListener() {
        @Override
        public void onAdShow(BannerAdResult result) {
            bannerResult = result;
            heard.add("onAdShow");
        }

        @Override
        public void onAdShowFail(int code, String message) {
            heard.add("onAdShowFail " + code + " " + message);
        }

        @Override
        public void onAdClicked() {
            heard.add("onAdClicked");
        }

        @Override
        public void onAdClosed() {
            heard.add("onAdClosed");
        }
    };

    @Before
    public void startSdk() {
        // As the SDK's start-up does.
        ActivityTracker.init(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the Activity through resume, which makes it the tracker's top Activity.
     */
    private static Activity startGame() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails with
     * its tag as the message. A tag that is missing throws a NullPointerException first.
     */
    private static void tap(Activity activity, String tag) {
        assertTrue(tag, view(activity, tag).performClick());
    }

    /**
     * Advances the main looper's clock by VIDEO_MILLIS and runs the tasks that are due by then,
     * among them the delayed video task.
     */
    private static void playVideo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommissionAdManager.VIDEO_MILLIS));
    }

    /** The events in logcat, in order: their names, or with a name, their params. */
    private static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtils.EVENT_TAG)) {
            // Splitting with a limit of 2 keeps any spaces inside the JSON in the second part.
            names.add(item.msg.split(" ", 2)[0]);
        }
        return names;
    }

    /**
     * Gives the params of each event named commission_ad_ plus name, in log order; the list is
     * empty when there are none.
     */
    private static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtils.EVENT_TAG)) {
            String[] parts = item.msg.split(" ", 2);
            if (parts[0].equals("commission_ad_" + name)) {
                events.add(new JSONObject(parts[1]));
            }
        }
        return events;
    }

    /**
     * Asserts exactly one such event, so a missing or duplicated report fails here with the event
     * name as the message.
     */
    private static JSONObject event(String name) throws Exception {
        List<JSONObject> events = events(name);
        assertEquals(name, 1, events.size());
        return events.get(0);
    }

    @Test
    public void rewardAdPlayedThenClosedSucceedsAndReportsEveryStep() throws Exception {
        Activity game = startGame();
        CommissionAdManager.addAd(AD);
        service.showAd(REWARD, params, adListener);
        assertNotNull(view(game, "ad_screen"));
        playVideo();
        tap(game, "ad_close");

        assertEquals(Collections.singletonList("onSuccess " + REWARD), heard);
        assertNull(view(game, "ad_screen"));
        assertEquals(Arrays.asList("commission_ad_start_load", "commission_ad_load_success", "commission_ad_show",
                "commission_ad_reward", "commission_ad_close"), eventNames());
        // The service may read the game's params but must not change them, for example by adding
        // request_id.
        assertEquals(Collections.singletonMap("scene", "level_end"), params);
        // params carries no request_id, so this id comes from the show itself; each later event
        // must repeat it.
        String requestId = event("start_load").getString("request_id");
        assertFalse(requestId.isEmpty());
        assertFalse(event("start_load").has("ad_game_id"));
        for (String name : Arrays.asList("start_load", "load_success", "show", "reward", "close")) {
            JSONObject event = event(name);
            assertEquals(name, requestId, event.getString("request_id"));
            assertEquals(name, "level_end", event.getString("scene"));
            assertFalse(name, event.has("fail_code") || event.has("fail_msg"));
            // start_load is logged before an ad is chosen, so it carries no ad_game_* fields,
            // while every later step must carry all three.
            if (!name.equals("start_load")) {
                assertEquals(name, "g-42", event.getString("ad_game_id"));
                assertEquals(name, "Star Farm", event.getString("ad_game_name"));
                assertEquals(name, "com.example.starfarm", event.getString("ad_pkg_name"));
            }
        }
        assertFalse(event("show").has("duration") || event("close").has("duration"));
    }

    @Test
    public void rewardAdSkippedThenClosedEndsWithNoReward() throws Exception {
        Activity game = startGame();
        CommissionAdManager.addAd(AD);
        service.showAd(REWARD, params, adListener);
        // Skip comes before the video has played. The asserts expect a click with action skip, no
        // reward event, and onError instead of onSuccess after the close.
        tap(game, "ad_skip");
        playVideo();
        tap(game, "ad_close");

        assertEquals(Collections.singletonList("onError 162701203 close and no reward"), heard);
        assertEquals("skip", event("click").getString("action"));
        assertTrue(events("reward").isEmpty());
    }

    @Test
    public void interstitialDownloadGoesThroughStoreAppWhenInstalledAndCloseSucceeds() throws Exception {
        Activity game = startGame();
        CommissionAdManager.addAd(AD);
        service.showAd(INTERSTITIAL, params, adListener);
        // No store app is installed yet, so this first tap is expected as action external_browser.
        tap(game, "ad_download");
        // Installing STORE_PACKAGE in Robolectric's package manager makes the second tap's action
        // mmy.
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = AdDownloadHelper.STORE_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(storeApp);
        tap(game, "ad_download");
        // Download taps alone do not end an interstitial; only the close reaches the listener.
        assertTrue(heard.isEmpty());
        tap(game, "ad_close");

        assertEquals(Collections.singletonList("onSuccess " + INTERSTITIAL), heard);
        List<JSONObject> clicks = events("click");
        assertEquals(2, clicks.size());
        assertEquals("external_browser", clicks.get(0).getString("action"));
        assertEquals("mmy", clicks.get(1).getString("action"));
        assertFalse(clicks.get(0).has("duration"));
        assertEquals(1, events("close").size());
    }

    @Test
    public void bannerGoesToItsEdgeAndReportsTapsAndCloses() throws Exception {
        Activity game = startGame();
        CommissionAdManager.addAd(AD);
        // Two ads, because this test shows two banners and each load takes one.
        CommissionAdManager.addAd(AD);
        service.showBannerAd(1, params, bannerListener);
        // The location argument picks the edge: 1 gives Gravity.TOP here, and 0 gives
        // Gravity.BOTTOM further down.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) view(game, "banner").getLayoutParams()).gravity);
        assertEquals(event("show").getString("request_id"), bannerResult.requestId);
        assertEquals(1, bannerResult.location);
        // Between them the two taps must give exactly one onAdClicked and exactly one click event,
        // whose action is five_element_popup.
        tap(game, "banner_name");
        tap(game, "banner_info");
        // close() takes the strip off the Activity, which is why the view lookup below returns
        // null.
        bannerResult.close();

        assertEquals(Arrays.asList("onAdShow", "onAdClicked", "onAdClosed"), heard);
        assertEquals("five_element_popup", event("click").getString("action"));
        assertEquals(1, events("close").size());
        assertNull(view(game, "banner"));

        service.showBannerAd(0, params, bannerListener);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view(game, "banner").getLayoutParams()).gravity);
        assertEquals(0, bannerResult.location);
        // The strip's own close button ends it as well, raising the count of close events to two.
        tap(game, "banner_close");
        assertEquals("onAdClosed", heard.get(heard.size() - 1));
        assertEquals(2, events("close").size());
    }

    @Test
    public void unsupportedTypeIsRefusedNamingIt() {
        startGame();
        // Type 7 is neither reward nor interstitial. With a listener, one onError is expected,
        // ending in the type; with a null listener the call must not throw.
        service.showAd(7, params, adListener);
        service.showAd(7, params, null);

        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("onError 162701101 ") && heard.get(0).endsWith("7"));
        // The type is refused before any load, so no event at all is logged.
        assertTrue(eventNames().isEmpty());
    }

    @Test
    public void noTopActivityFailsEveryShowWithoutEvents() {
        // No Activity is started after @Before reset the tracker, so there is no top Activity. All
        // three shows must fail with 162701302 through onError or onAdShowFail, and none may log
        // an event.
        service.showAd(REWARD, params, adListener);
        service.showAd(INTERSTITIAL, params, adListener);
        service.showBannerAd(1, params, bannerListener);

        assertEquals(3, heard.size());
        for (String call : heard) {
            assertTrue(call, call.startsWith("onError 162701302 ") || call.startsWith("onAdShowFail 162701302 "));
        }
        assertTrue(eventNames().isEmpty());
    }

    @Test
    public void loadAndShowErrorsReachTheListenerAndTheEvents() throws Exception {
        Activity game = startGame();
        // The inventory is empty, so the load fails. NO_AD_CODE 20001 and NO_AD_MSG must reach
        // both the listener and the load_fail event unchanged.
        service.showAd(REWARD, params, adListener);
        assertEquals(Collections.singletonList("onError 20001 " + CommissionAdManager.NO_AD_MSG), heard);
        JSONObject loadFail = event("load_fail");
        assertEquals("20001", loadFail.getString("fail_code"));
        assertEquals(CommissionAdManager.NO_AD_MSG, loadFail.getString("fail_msg"));

        heard.clear();
        CommissionAdManager.addAd(AD);
        // finish() marks the Activity as finishing without destroying it, so it is still the
        // tracker's top Activity. The show loads the ad and then fails with ACTIVITY_GONE_CODE as
        // a show_error event that names the ad.
        game.finish();
        service.showAd(INTERSTITIAL, params, adListener);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("onError " + CommissionAdManager.ACTIVITY_GONE_CODE + " "));
        JSONObject showError = event("show_error");
        assertEquals("" + CommissionAdManager.ACTIVITY_GONE_CODE, showError.getString("fail_code"));
        assertEquals("g-42", showError.getString("ad_game_id"));
        // No ad screen is added for the failed show.
        assertNull(view(game, "ad_screen"));
    }

    @Test
    public void retryableErrorsAreTheListedCodesAndTexts() {
        // These asserts fix which texts count as retryable: a message containing code 20005 and
        // the two listed phrases. null, an empty string and unrelated text do not count.
        assertTrue(service.isRetryableAdError("load failed, code=20005, try later"));
        assertTrue(service.isRetryableAdError("广告请求频率过高"));
        assertTrue(service.isRetryableAdError("资源加载中，请稍后重试"));
        assertFalse(service.isRetryableAdError(null));
        assertFalse(service.isRetryableAdError(""));
        assertFalse(service.isRetryableAdError("network timeout"));
    }
}
