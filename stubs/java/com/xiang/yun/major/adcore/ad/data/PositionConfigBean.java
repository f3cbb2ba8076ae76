package com.xiang.yun.major.adcore.ad.data;

/**
 * 替身：广告 SDK 下发的广告位配置。
 */
public class PositionConfigBean {

    private final String vAdPosId;
    private final boolean enableCache;

    public PositionConfigBean(String vAdPosId, boolean enableCache) {
        this.vAdPosId = vAdPosId;
        this.enableCache = enableCache;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public boolean isEnableCache() {
        return enableCache;
    }
}
