/*
 * SDK pool variant whose lookups add scene and request parameters to their signatures.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.Map;

/**
 * SDK 缓存池：查找时带上场景与请求参数（SDK 自己的请求会用到），再交给同一查找
 */
public class SdkLoaderManager extends LoaderManager {

    public AdLoader getLoader(String positionId, String scene, Map<String, Object> requestParams,
                              AdLoader excludeLoader, boolean isMax, boolean checkValid) {
        // Resolves to the inherited four-argument lookup, keeping its exclusion, validity check
        // and eCPM order.
        return getLoader(positionId, excludeLoader, isMax, checkValid);
    }

    public AdLoader[] getLoaders(String positionId, String scene, Map<String, Object> requestParams,
                                 AdLoader excludeLoader, boolean isMax) {
        // Same for the pair lookup, which always checks validity.
        return getLoaders(positionId, excludeLoader, isMax);
    }
}
