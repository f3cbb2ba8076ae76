package com.xiang.yun.major.adcore.ad.loader;

import android.app.Activity;

/**
 * 替身：广告 SDK 已加载好的一条广告。展示广告由 SDK 完成，这里只记下已展示。
 */
public class AdLoader {

    private final String positionId;
    private final String source;
    private final double ecpm;
    private final boolean bidding;
    private final boolean challenge;
    private final boolean optimize;
    private final boolean timeDelay;
    private boolean locked;
    private boolean shown;

    public AdLoader(String positionId, String source, double ecpm,
                    boolean bidding, boolean challenge, boolean optimize, boolean timeDelay) {
        this.positionId = positionId;
        this.source = source;
        this.ecpm = ecpm;
        this.bidding = bidding;
        this.challenge = challenge;
        this.optimize = optimize;
        this.timeDelay = timeDelay;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getSource() {
        return source;
    }

    public double getEcpm() {
        return ecpm;
    }

    public boolean isBidding() {
        return bidding;
    }

    public boolean isChallenge() {
        return challenge;
    }

    public boolean isOptimize() {
        return optimize;
    }

    public boolean isTimeDelay() {
        return timeDelay;
    }

    public void lock() {
        locked = true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void showAd(Activity activity) {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
