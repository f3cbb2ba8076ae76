/*
 * Per-scene allow list held by one shared instance; a scene counts as allowed until
 * setPolicyAllowed stores false for it.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略缓存池开关：场景未被禁止时允许
 */
public class AdPolicyManager {

    private static final AdPolicyManager INSTANCE = new AdPolicyManager();
    private final Map<String, Boolean> allowed = new HashMap<>();

    public static AdPolicyManager getInstance() {
        return INSTANCE;
    }

    public boolean isPolicyAllowed(String scene, PositionConfigBean config) {
        // Only the stored entry decides the result: an unknown scene yields true, and a stored
        // false yields false.
        return allowed.getOrDefault(scene, true);
    }

    public void setPolicyAllowed(String scene, boolean allow) {
        allowed.put(scene, allow);
    }
}
