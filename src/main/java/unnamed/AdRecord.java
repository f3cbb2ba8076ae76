/*
 * Value object for the ad a page picked, stamped at construction with an id from a shared
 * synchronized generator.
 */
package unnamed;

/**
 * 页面选中的广告记录，带有自己生成的雪花 id（毫秒时间与序号，唯一且按时间递增）
 */
public class AdRecord {

    private static long lastTime;
    private static long sequence;

    public final String adId;
    public final String sourceId;
    public final double ecpm;
    public final String snowflakeId = nextSnowflakeId();

    public AdRecord(String adId, String sourceId, double ecpm) {
        this.adId = adId;
        this.sourceId = sourceId;
        this.ecpm = ecpm;
    }

    private static synchronized String nextSnowflakeId() {
        // The id puts the milliseconds above a 12-bit sequence. Two records in millisecond 1000
        // get 4096000 and 4096001. After 4096 ids in one millisecond, the next id moves to the
        // following millisecond, and max keeps ids rising if the clock steps back.
        long now = Math.max(System.currentTimeMillis(), lastTime);
        sequence = now == lastTime ? sequence + 1 : 0;
        if (sequence > 4095) {
            now++;
            sequence = 0;
        }
        lastTime = now;
        return String.valueOf(now << 12 | sequence);
    }
}
