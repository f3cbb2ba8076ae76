/*
 * Shared reader of boolean flags from the feature_flags preferences, with one key per method and
 * false when a key is absent.
 */
package unnamed;

import android.content.Context;

/**
 * 功能开关，读自应用设置 feature_flags（由远程配置写入），默认关闭
 */
public class FeatureFlags {

    public static final FeatureFlags FLAGS = new FeatureFlags();

    public boolean isRewardVideoOn() {
        return flag("reward_video_on");
    }

    public boolean isRewardFallbackOn() {
        return flag("reward_fallback_on");
    }

    public boolean isLongRetry() {
        return flag("long_retry");
    }

    public boolean isInterstitialOn() {
        return flag("interstitial_on");
    }

    public boolean isInterstitialFallbackOn() {
        return flag("interstitial_fallback_on");
    }

    /**
     * Reads the preferences on every call with no caching, so a change is seen at once.
     * AppContextHolder must be set first; if get() returns null, this throws NullPointerException.
     */
    private boolean flag(String key) {
        return AppContextHolder.get().getSharedPreferences("feature_flags", Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
