/*
 * Write-only record of one ad source for the eCPM report, with setters and no getters.
 */
package com.renrilin.stepward.module.main.bean;

/**
 * 广告源数据
 */
public class EcpmBean {

    private String adId;
    private String sourceId;
    private String snowflakeId;
    /**
     * Held as a String like every other field, so callers pass the eCPM as text.
     */
    private String ecpm;
    private String timestamp;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSnowflakeId(String snowflakeId) {
        this.snowflakeId = snowflakeId;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
