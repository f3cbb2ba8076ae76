package com.xiang.yun.major.adcore.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：广告 SDK 中一个广告位的处理器，各缓存池的位置 id 都是该广告位 id。
 */
public class XYAdHandler {

    private final String positionId;
    private final Map<String, Object> requestParams = new HashMap<>();

    public XYAdHandler(String positionId) {
        this.positionId = positionId;
    }

    public String getCachePositionId() {
        return positionId;
    }

    public String getNormalPositionId() {
        return positionId;
    }

    public String getSdkPositionId() {
        return positionId;
    }

    public String getPolicyPositionId() {
        return positionId;
    }

    public String getFallbackPositionId() {
        return positionId;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }
}
