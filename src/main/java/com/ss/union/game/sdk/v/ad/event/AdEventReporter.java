/*
 * Prefixes each ad step's name with commission_ad_ and passes it, with the caller's params map, to
 * LogUtils.logEvent. The public methods differ only in the step name they pass, so start_load
 * becomes commission_ad_start_load. The test class reads these names back from logcat under
 * LogUtils.EVENT_TAG.
 */
package com.ss.union.game.sdk.v.ad.event;

import lib.sdk.game.union.kit.core.util.log.LogUtils;

import java.util.Map;

/**
 * Sends one event for each step of an ad, with all its params, through the kit's event log.
 */
public class AdEventReporter {

    /**
     * Every public method goes through here, so the prefix is added in one place. The params map
     * is handed on as given; nothing here adds to it or checks it.
     */
    private static void report(String event, Map<String, String> params) {
        LogUtils.logEvent("commission_ad_" + event, params);
    }

    public static void reportStartLoad(Map<String, String> params) {
        report("start_load", params);
    }

    public static void reportLoadFail(Map<String, String> params) {
        report("load_fail", params);
    }

    public static void reportLoadSuccess(Map<String, String> params) {
        report("load_success", params);
    }

    public static void reportShow(Map<String, String> params) {
        report("show", params);
    }

    public static void reportClick(Map<String, String> params) {
        report("click", params);
    }

    public static void reportShowError(Map<String, String> params) {
        report("show_error", params);
    }

    public static void reportClose(Map<String, String> params) {
        report("close", params);
    }

    public static void reportReward(Map<String, String> params) {
        report("reward", params);
    }
}
