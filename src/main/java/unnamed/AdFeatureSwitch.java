/*
 * Process-wide on/off switch kept in a static field; tests turn it off and restore it.
 */
package unnamed;

/**
 * SDK 缓存池开关，默认打开
 */
public class AdFeatureSwitch {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
