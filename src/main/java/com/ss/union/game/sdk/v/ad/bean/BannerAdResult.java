package com.ss.union.game.sdk.v.ad.bean;

/**
 * What the game holds of a banner on screen: the request that showed it, the location it asked
 * for, and the way to close it.
 */
public abstract class BannerAdResult {

    public String requestId;

    public int location;

    public abstract void close();
}
