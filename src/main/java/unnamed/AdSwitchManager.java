/*
 * Per-scene switch held by one shared instance; unlike AdPolicyManager, it also needs a non-null
 * config.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 普通缓存池开关：场景有配置且未被关闭时打开
 */
public class AdSwitchManager {

    private static final AdSwitchManager INSTANCE = new AdSwitchManager();
    private final Map<String, Boolean> switches = new HashMap<>();

    public static AdSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isSwitchOn(String scene, PositionConfigBean config) {
        // Example: a null config gives false whatever is stored; a config with no stored entry
        // gives true; after setSwitchOn(scene, false) it gives false.
        return config != null && switches.getOrDefault(scene, true);
    }

    public void setSwitchOn(String scene, boolean on) {
        switches.put(scene, on);
    }
}
