/*
 * Shared tracker whose report writes one debug log under the tag AdTracker.
 */
package unnamed;

/**
 * 广告追踪：记下网络被屏蔽时到来的视频广告
 */
public class AdTrackerHolder {

    public static final AdTrackerHolder TRACKER = new AdTrackerHolder();

    public void report() {
        AdLog.log("video ad while network blocked", "AdTracker");
    }
}
