/*
 * Ad cache keyed by position id and a Max flag. addLoader appends in arrival order, and the
 * lookups filter, sort and pick from that order. getLoader and getLoaders share sortedLoaders,
 * which drops the excluded loader by identity, drops loaders LoaderChecker rejects when asked, and
 * sorts from high to low eCPM.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告缓存池：按广告位 id 保存 LoaderHolder，Max 与非 Max 分开
 */
public class LoaderManager {

    private final Map<String, Set<LoaderHolder>> holders = new HashMap<>();

    /**
     * 广告 SDK 加载好一条广告后放入缓存池
     */
    public void addLoader(String positionId, AdLoader loader, boolean isMax) {
        // LinkedHashSet keeps insertion order, and the stable sort later uses that order to break
        // eCPM ties.
        holders.computeIfAbsent(key(positionId, isMax), k -> new LinkedHashSet<>())
                .add(new LoaderHolder(loader));
    }

    public Set<LoaderHolder> getLoaderHolders(String positionId, boolean isMax) {
        // Returns the live set for a known key; an unknown key yields a shared immutable empty
        // set.
        return holders.getOrDefault(key(positionId, isMax), Collections.emptySet());
    }

    /**
     * 除 excludeLoader 外 eCPM 最高的 Loader，eCPM 相同时先缓存的优先；checkValid 时跳过校验不通过的
     */
    public AdLoader getLoader(String positionId, AdLoader excludeLoader, boolean isMax, boolean checkValid) {
        List<AdLoader> loaders = sortedLoaders(positionId, excludeLoader, isMax, checkValid);
        return loaders.isEmpty() ? null : loaders.get(0);
    }

    /**
     * 有效 Loader 中的 {最佳, 下一个}，没有的位置为 null
     */
    public AdLoader[] getLoaders(String positionId, AdLoader excludeLoader, boolean isMax) {
        List<AdLoader> loaders = sortedLoaders(positionId, excludeLoader, isMax, true);
        // Example: one match gives {it, null}, and no match gives {null, null}.
        return new AdLoader[]{loaders.size() > 0 ? loaders.get(0) : null, loaders.size() > 1 ? loaders.get(1) : null};
    }

    private List<AdLoader> sortedLoaders(String positionId, AdLoader excludeLoader, boolean isMax, boolean checkValid) {
        List<AdLoader> loaders = new ArrayList<>();
        for (LoaderHolder holder : getLoaderHolders(positionId, isMax)) {
            if (holder.loader != excludeLoader && (!checkValid || LoaderChecker.isValid(holder.loader))) {
                loaders.add(holder.loader);
            }
        }
        // List.sort is stable: A(5.0), B(8.0) and C(5.0), added in that order, come out as B, A,
        // C.
        loaders.sort(Comparator.comparingDouble(AdLoader::getEcpm).reversed());
        return loaders;
    }

    private static String key(String positionId, boolean isMax) {
        // Example: position 42 uses the key max:42 as Max and normal:42 otherwise, so the two
        // kinds never mix.
        return (isMax ? "max:" : "normal:") + positionId;
    }
}
