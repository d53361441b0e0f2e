/*
 * Sends game requests for reward, interstitial and banner ads to CommissionAdManager and turns the
 * manager's lifecycle callbacks into analytics events and listener calls. Each show call generates
 * a random UUID request id, reads the current top Activity and page name, and fails at once if no
 * Activity is tracked. It then passes a request plus an anonymous callback that records its own
 * load start time, reports each step through AdEventReporter with fields merged by
 * buildEventParams, and forwards failures, shows, clicks and closes to the caller.
 * isRetryableAdError separately sorts error messages by matching known substrings.
 */
package com.ss.union.game.sdk.v.ad.service;

import android.app.Activity;
import android.text.TextUtils;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;
import com.ss.union.game.sdk.v.ad.event.AdEventReporter;
import com.ss.union.game.sdk.v.ad.util.AdTypeUtils;

import lib.sdk.game.union.kit.commission.ad.download.AdDownloadHelper;
import lib.sdk.game.union.kit.commission.ad.model.AdInfo;
import lib.sdk.game.union.kit.commission.ad.show.BannerAdLoader;
import lib.sdk.game.union.kit.commission.ad.show.CommissionAdManager;
import lib.sdk.game.union.kit.commission.ad.show.interstitial.InterstitialAdLoader;
import lib.sdk.game.union.kit.commission.ad.show.request.BannerAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.request.InterstitialAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.request.RewardAdRequest;
import lib.sdk.game.union.kit.commission.ad.show.reward.RewardAdLoader;
import lib.sdk.game.union.kit.core.util.ActivityTracker;
import lib.sdk.game.union.kit.core.util.PageUtils;
import lib.sdk.game.union.kit.core.util.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A process-wide singleton whose only state lives inside the per-request callback objects, so
 * concurrent show calls do not share timing or reward flags.
 */
public class CommissionAdService {

    private CommissionAdService() {
    }

    /**
     * Uses the holder idiom: INSTANCE is created when SingletonHolder is first loaded, which the
     * JVM does lazily and under class-initialisation locking.
     */
    public static CommissionAdService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CommissionAdService INSTANCE = new CommissionAdService();
    }

    /**
     * Returns a new HashMap copy of params, so the caller's map is never modified; params must not
     * be null because the HashMap copy constructor throws on null. Ad fields are added only for a
     * non-null adInfo, duration only when positive, and fail fields only when failMsg is
     * non-empty. Example: params {a=1}, requestId "r", adInfo null, duration 350, failCode 5,
     * failMsg "" gives {a=1, request_id=r, duration=350}, with no fail_code because the message is
     * empty.
     */
    private Map<String, String> buildEventParams(Map<String, String> params, String requestId, AdInfo adInfo, long duration, int failCode, String failMsg) {
        Map<String, String> eventParams = new HashMap<>(params);
        if (adInfo != null) {
            eventParams.put("ad_game_id", adInfo.getGameId());
            eventParams.put("ad_game_name", adInfo.getGameName());
            eventParams.put("ad_pkg_name", adInfo.getPackageName());
        }
        eventParams.put("request_id", requestId);
        if (duration > 0) {
            eventParams.put("duration", "" + duration);
        }
        if (!TextUtils.isEmpty(failMsg)) {
            eventParams.put("fail_code", "" + failCode);
            eventParams.put("fail_msg", failMsg);
        }
        return eventParams;
    }

    private void logInfo(String msg) {
        LogUtils.log("VCommissionAdServiceImpl_" + msg);
    }

    /**
     * Reward is tested before interstitial, so a type matching both goes down the reward path. An
     * unsupported type reports error 162701101 with the type appended to the message; with a null
     * listener it is silently ignored.
     */
    public void showAd(final int adType, final Map<String, String> params, final IAdListener adListener) {
        if (AdTypeUtils.isRewardAd(adType)) {
            showRewardAd(adType, params, adListener);
        } else if (AdTypeUtils.isInterstitialAd(adType)) {
            showInterstitialAd(adType, params, adListener);
        } else if (adListener != null) {
            adListener.onError(162701101, "分成游戏不支持该广告类型:" + adType);
        }
    }

    /**
     * Location 1 maps to TOP and any other value, including 0 or 2, maps to BOTTOM. The banner
     * listener receives load and show failures alike through onAdShowFail.
     */
    public void showBannerAd(final int location, final Map<String, String> params, final IBannerListener bannerListener) {
        logInfo("BannerAd start show");
        // The callback methods below receive their own requestId parameter, which shadows this
        // local; events use the id passed back by the manager.
        String requestId = UUID.randomUUID().toString();
        Activity topActivity = ActivityTracker.getTopActivity();
        String pageName = PageUtils.getPageName();
        BannerAdRequest.Position bannerPos = location == 1 ? BannerAdRequest.Position.TOP : BannerAdRequest.Position.BOTTOM;
        // Request id and page name are computed before this check, but nothing reaches the manager
        // when there is no top Activity; the caller gets 162701302 through onAdShowFail.
        if (topActivity == null) {
            logInfo("BannerAd start show failure, top Activity is null");
            if (bannerListener != null) {
                bannerListener.onAdShowFail(162701302, "无法获取顶部Activity，请检查是否正常初始化SDK");
            }
            return;
        }
        CommissionAdManager.showBannerAd(new BannerAdRequest(requestId, topActivity, pageName, "game", bannerPos, params), new BannerAdLoader.Callback() {
            // Per-request load start timestamp, set in onStartLoad and subtracted in onLoadFail
            // and onLoadSuccess to give the reported load duration.
            long startTime;

            @Override
            public void onStartLoad(String requestId) {
                startTime = System.currentTimeMillis();
                logInfo("BannerAd onStartLoad " + requestId);
                // adInfo is null and duration 0 here, so the start event carries only the caller's
                // params and request_id.
                AdEventReporter.reportStartLoad(buildEventParams(params, requestId, null, 0, 0, ""));
            }

            @Override
            public void onLoadFail(String requestId, int errorCode, String errorMsg) {
                logInfo("BannerAd onLoadFail " + requestId + " " + errorCode + " " + errorMsg);
                long duration = System.currentTimeMillis() - startTime;
                AdEventReporter.reportLoadFail(buildEventParams(params, requestId, null, duration, errorCode, errorMsg));
                if (bannerListener != null) {
                    // A banner load failure is surfaced to the game as a show failure, because
                    // IBannerListener is given no separate load-fail method here.
                    bannerListener.onAdShowFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onLoadSuccess(String requestId, AdInfo adInfo) {
                logInfo("BannerAd onLoadSuccess " + requestId);
                long duration = System.currentTimeMillis() - startTime;
                // Load success is only reported as an event; the game hears nothing until onShow.
                AdEventReporter.reportLoadSuccess(buildEventParams(params, requestId, adInfo, duration, 0, ""));
            }

            @Override
            public void onShow(String requestId, BannerAdLoader callback, AdInfo adInfo, boolean showNativeUI) {
                logInfo("BannerAd onShow " + requestId);
                AdEventReporter.reportShow(buildEventParams(params, requestId, adInfo, 0, 0, ""));
                if (bannerListener != null) {
                    // The result object lets the game dismiss this banner later; close() sends the
                    // loader and adInfo captured from this onShow call back to closeBanner.
                    BannerAdResult bannerAdResult = new BannerAdResult() {
                        @Override
                        public void close() {
                            LogUtils.logEvent("closeBanner");
                            if (callback != null) {
                                callback.closeBanner(adInfo);
                            }
                        }
                    };
                    // Copying the request id and location into the result lets the game tell apart
                    // several banners shown at once.
                    bannerAdResult.requestId = requestId;
                    bannerAdResult.location = location;
                    bannerListener.onAdShow(bannerAdResult);
                }
            }

            @Override
            public void onClick(String requestId, AdInfo adInfo) {
                logInfo("BannerAd onClick " + requestId);
                if (bannerListener != null) {
                    bannerListener.onAdClicked();
                }
            }

            @Override
            public void onAdDetailDownloadClick(String requestId, AdInfo adInfo) {
                logInfo("BannerAd onAdDetailDownloadClick " + requestId);
                // The click action records how the download opens: "mmy" when
                // AdDownloadHelper.isMmyDownload is true, otherwise "external_browser"; with a
                // null adInfo no action key is added.
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (adInfo != null && onEventParams != null) {
                    boolean isMmyDownload = AdDownloadHelper.isMmyDownload(adInfo);
                    if (isMmyDownload) {
                        onEventParams.put("action", "mmy");
                    } else {
                        onEventParams.put("action", "external_browser");
                    }
                }
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onShowFiveElement(String requestId, AdInfo adInfo) {
                logInfo("BannerAd onShowFiveElement " + requestId);
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (onEventParams != null) {
                    // Opening the five-element popup is reported through the click event, told
                    // apart only by this action value; the listener is not notified.
                    onEventParams.put("action", "five_element_popup");
                }
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onShowError(String requestId, AdInfo adInfo, int errorCode, String errorMsg) {
                logInfo("BannerAd onShowError " + requestId + " " + errorCode + " " + errorMsg);
                // Show errors follow load failures in reaching the game through onAdShowFail, and
                // are also reported as a show-error event with fail_code and fail_msg when the
                // message is non-empty.
                AdEventReporter.reportShowError(buildEventParams(params, requestId, adInfo, 0, errorCode, errorMsg));
                if (bannerListener != null) {
                    bannerListener.onAdShowFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onClose(String requestId, AdInfo adInfo) {
                logInfo("BannerAd onClose " + requestId);
                AdEventReporter.reportClose(buildEventParams(params, requestId, adInfo, 0, 0, ""));
                if (bannerListener != null) {
                    bannerListener.onAdClosed();
                }
            }
        });
    }

    /**
     * Reward flow: success reaches the listener only through onRewardVerify, and closing before
     * any verification is turned into an error.
     */
    private void showRewardAd(final int adType, final Map<String, String> params, final IAdListener adListener) {
        logInfo("RewardAd start show");
        String requestId = UUID.randomUUID().toString();
        Activity topActivity = ActivityTracker.getTopActivity();
        String pageName = PageUtils.getPageName();
        if (topActivity == null) {
            logInfo("RewardAd start show failure, top Activity is null");
            if (adListener != null) {
                adListener.onError(162701302, "无法获取顶部Activity，请检查是否正常初始化SDK");
            }
            return;
        }
        CommissionAdManager.showRewardAd(new RewardAdRequest(requestId, topActivity, pageName, "game", params), new RewardAdLoader.Callback() {
            long startTime;
            // Set in onRewardVerify and read in onClose; it is per callback, so each reward
            // request starts unrewarded.
            boolean isRewarded = false;

            @Override
            public void onStartLoad(String requestId) {
                startTime = System.currentTimeMillis();
                logInfo("RewardAd onStartLoad " + requestId);
                AdEventReporter.reportStartLoad(buildEventParams(params, requestId, null, 0, 0, ""));
            }

            @Override
            public void onLoadFail(String requestId, int errorCode, String errorMsg) {
                logInfo("RewardAd onLoadFail " + requestId + " " + errorCode + " " + errorMsg);
                long duration = System.currentTimeMillis() - startTime;
                AdEventReporter.reportLoadFail(buildEventParams(params, requestId, null, duration, errorCode, errorMsg));
                if (adListener != null) {
                    // Load failures reach the game as onError with the manager's own code and
                    // message.
                    adListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onLoadSuccess(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onLoadSuccess " + requestId);
                long duration = System.currentTimeMillis() - startTime;
                AdEventReporter.reportLoadSuccess(buildEventParams(params, requestId, adInfo, duration, 0, ""));
            }

            @Override
            public void onShow(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onShow " + requestId);
                // Show is reported as an event only; IAdListener has no show method used here.
                AdEventReporter.reportShow(buildEventParams(params, requestId, adInfo, 0, 0, ""));
            }

            @Override
            public void onClick(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onClick " + requestId);
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (adInfo != null && onEventParams != null) {
                    boolean isMmyDownload = AdDownloadHelper.isMmyDownload(adInfo);
                    if (isMmyDownload) {
                        onEventParams.put("action", "mmy");
                    } else {
                        onEventParams.put("action", "external_browser");
                    }
                }
                // Same download-action tagging as the banner click: "mmy" or "external_browser"
                // depending on AdDownloadHelper.
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onSkip(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onSkip " + requestId);
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (onEventParams != null) {
                    // A skip is logged as a click event with action "skip"; it does not end the
                    // request for the listener.
                    onEventParams.put("action", "skip");
                }
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onShowError(String requestId, AdInfo adInfo, int errorCode, String errorMsg) {
                logInfo("RewardAd onShowError " + requestId + " " + errorCode + " " + errorMsg);
                AdEventReporter.reportShowError(buildEventParams(params, requestId, adInfo, 0, errorCode, errorMsg));
                if (adListener != null) {
                    adListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onClose(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onClose " + requestId);
                AdEventReporter.reportClose(buildEventParams(params, requestId, adInfo, 0, 0, ""));
                // If onRewardVerify arrived before close, the listener has already had onSuccess
                // and gets nothing more here. Otherwise it receives error 162701203 "close and no
                // reward", so each reward request ends in one onSuccess or one onError when the
                // manager calls these in that order.
                if (!isRewarded) {
                    if (adListener != null) {
                        adListener.onError(162701203, "close and no reward");
                    }
                }
            }

            @Override
            public void onRewardVerify(String requestId, AdInfo adInfo) {
                logInfo("RewardAd onRewardVerify " + requestId);
                AdEventReporter.reportReward(buildEventParams(params, requestId, adInfo, 0, 0, ""));
                isRewarded = true;
                if (adListener != null) {
                    // The listener's success carries the original adType passed to showAd, not
                    // anything from adInfo.
                    adListener.onSuccess(adType);
                }

            }

            @Override
            public void onVideoPlayComplete(String requestId, AdInfo adInfo) {
                // Video completion and video errors are only logged; they produce no analytics
                // event and no listener call.
                logInfo("RewardAd onVideoPlayComplete " + requestId);
            }

            @Override
            public void onVideoPlayError(String requestId, AdInfo adInfo, int errorCode, String errorMsg) {
                logInfo("RewardAd onVideoPlayError " + requestId + " " + errorCode + " " + errorMsg);
            }
        });

    }

    /**
     * Interstitial flow mirrors the reward flow, except that success is signalled on close rather
     * than on reward verification.
     */
    private void showInterstitialAd(final int adType, final Map<String, String> params, final IAdListener adListener) {
        logInfo("InterstitialAd start show");
        String requestId = UUID.randomUUID().toString();
        Activity topActivity = ActivityTracker.getTopActivity();
        String pageName = PageUtils.getPageName();
        if (topActivity == null) {
            logInfo("InterstitialAd start show failure, top Activity is null");
            if (adListener != null) {
                adListener.onError(162701302, "无法获取顶部Activity，请检查是否正常初始化SDK");
            }
            return;
        }
        // The request has no position argument, unlike the banner request, and uses the same
        // "game" scene literal.
        CommissionAdManager.showInterstitialAd(new InterstitialAdRequest(requestId, topActivity, pageName, "game", params), new InterstitialAdLoader.Callback() {
            long startTime;

            @Override
            public void onStartLoad(String requestId) {
                startTime = System.currentTimeMillis();
                logInfo("InterstitialAd onStartLoad " + requestId);
                AdEventReporter.reportStartLoad(buildEventParams(params, requestId, null, 0, 0, ""));
            }

            @Override
            public void onLoadFail(String requestId, int errorCode, String errorMsg) {
                logInfo("InterstitialAd onLoadFail " + requestId + " " + errorCode + " " + errorMsg);
                // Duration runs from this callback's onStartLoad to the failure, in milliseconds.
                long duration = System.currentTimeMillis() - startTime;
                AdEventReporter.reportLoadFail(buildEventParams(params, requestId, null, duration, errorCode, errorMsg));
                if (adListener != null) {
                    adListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onLoadSuccess(String requestId, AdInfo adInfo) {
                logInfo("InterstitialAd onLoadSuccess " + requestId);
                long duration = System.currentTimeMillis() - startTime;
                AdEventReporter.reportLoadSuccess(buildEventParams(params, requestId, adInfo, duration, 0, ""));
            }

            @Override
            public void onShow(String requestId, AdInfo adInfo) {
                logInfo("InterstitialAd onShow " + requestId);
                AdEventReporter.reportShow(buildEventParams(params, requestId, adInfo, 0, 0, ""));
            }

            @Override
            public void onClick(String requestId, AdInfo adInfo) {
                logInfo("InterstitialAd onClick " + requestId);
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (adInfo != null && onEventParams != null) {
                    boolean isMmyDownload = AdDownloadHelper.isMmyDownload(adInfo);
                    if (isMmyDownload) {
                        onEventParams.put("action", "mmy");
                    } else {
                        onEventParams.put("action", "external_browser");
                    }
                }
                // Clicks are tagged with the same "mmy" or "external_browser" action as in the
                // other ad types.
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onSkip(String requestId, AdInfo adInfo) {
                logInfo("InterstitialAd onSkip " + requestId);
                Map<String, String> onEventParams = buildEventParams(params, requestId, adInfo, 0, 0, "");
                if (onEventParams != null) {
                    onEventParams.put("action", "skip");
                }
                // A skipped interstitial is reported as a click with action "skip"; the game still
                // hears of completion only on close.
                AdEventReporter.reportClick(onEventParams);
            }

            @Override
            public void onShowError(String requestId, AdInfo adInfo, int errorCode, String errorMsg) {
                logInfo("InterstitialAd onShowError " + requestId + " " + errorCode + " " + errorMsg);
                AdEventReporter.reportShowError(buildEventParams(params, requestId, adInfo, 0, errorCode, errorMsg));
                if (adListener != null) {
                    // Show errors reach the game as onError, and a later onClose from the manager
                    // would also send onSuccess.
                    adListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onClose(String requestId, AdInfo adInfo) {
                logInfo("InterstitialAd onClose " + requestId);
                AdEventReporter.reportClose(buildEventParams(params, requestId, adInfo, 0, 0, ""));
                // Any close of an interstitial counts as success, whether it was clicked, skipped
                // or watched to the end.
                if (adListener != null) {

                    adListener.onSuccess(adType);
                }

            }

            @Override
            public void onVideoPlayComplete(String requestId, AdInfo adInfo) {
                // Video events are only logged here, as in the reward callback.
                logInfo("InterstitialAd onVideoPlayComplete " + requestId);
            }

            @Override
            public void onVideoPlayError(String requestId, AdInfo adInfo, int errorCode, String errorMsg) {
                logInfo("InterstitialAd onVideoPlayError " + requestId + " " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * Matches by substring, so the checks are case-sensitive and a message such as "code 20001: no
     * fill" returns true. A null or empty message returns false before any matching.
     */
    public boolean isRetryableAdError(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            return false;
        }
        // true when the message matches one of the known ad error codes or texts
        if (errMsg.contains("20005") || errMsg.contains("20001")
                || errMsg.contains("暂无广告可用") ||
                errMsg.contains("广告位ID不合法") ||
                errMsg.contains("广告请求太频繁，请稍后再试") ||
                errMsg.contains("广告请求频率过高") ||
                errMsg.contains("广告请求环境异常") ||
                errMsg.contains("AdType is invalid") ||
                errMsg.contains("不是iaa游戏") ||
                errMsg.contains("this game is not iaa game") ||
                errMsg.contains("不是国内IP") ||
                errMsg.contains("海外IP地址")
        ) {
            return true;
        } else if (errMsg.contains("资源加载中，请稍后重试")) {
            // This substring is checked in its own branch but gives the same true result as the
            // list above.
            return true;
        }
        // Any message that matches none of the listed substrings is treated as not retryable.
        return false;
    }
}
