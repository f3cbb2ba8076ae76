/*
 * Static map from scene to position config; an unknown scene returns null, and
 * AdSwitchManager.isSwitchOn reports false for a null config.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 场景的广告位配置，由广告 SDK 的配置下发（本代码之外）交入
 */
public class PositionConfigManager {

    private static final Map<String, PositionConfigBean> CONFIGS = new HashMap<>();

    public static PositionConfigBean getConfig(String scene) {
        return CONFIGS.get(scene);
    }

    public static void putConfig(String scene, PositionConfigBean config) {
        CONFIGS.put(scene, config);
    }
}
