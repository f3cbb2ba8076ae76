/*
 * Picks a replacement ad loader from four pools: a normal pool, an SDK pool, a hold (cache) pool
 * and a policy pool. Each pool is consulted only when its own switch, feature flag, config flag or
 * policy check allows it. selectBestLoader and selectBestAndNextLoader gather candidates from the
 * open pools, take the top one, and then decide whether it beats the loader in use, first by eCPM
 * and then, on an eCPM tie, by getLoaderPriority. A chosen loader is locked when shouldUse is
 * false, which is how selectLoaderNoRelease calls it. collectSortedLoaders instead lists every
 * held loader from the open pools and sorts them with LoaderComparator; the class itself keeps no
 * state.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loader选择器，负责从各个缓存池中选择最优广告
 */
public class LoaderSelector {

    /**
     * 从各个缓存池中找出 eCPM 最高的 Loader（排除当前正在使用的）
     *
     * @param scene  场景值
     * @param handler 广告处理器
     * @param excludeLoader 需要排除的 Loader（通常是当前正在使用的）
     * @param isMax 是否使用 Max 模式
     * @param shouldUse 为 false 时对选中的 Loader 调用 lock()
     * @return 最佳 Loader，如果没有找到返回 null
     */
    public static AdLoader selectBestLoader(String scene, XYAdHandler handler, 
                                           AdLoader excludeLoader, boolean isMax, boolean shouldUse) {
        // -1 stands for "no current loader", so with excludeLoader null any best loader with an
        // eCPM of 0 or more passes the lower-eCPM test below; for example, 0.5 < -1 is false.
        double excludeEcpm = excludeLoader != null ? excludeLoader.getEcpm() : -1;

        // The config may be null; the hold pool then stays closed, and the switch and policy
        // checks receive the null config as it is.
        PositionConfigBean config = PositionConfigManager.getConfig(scene);
        // Each pool is queried by its own position id taken from the handler, not by the scene.
        String cachePosId = handler.getCachePositionId();
        String normalPosId = handler.getNormalPositionId();
        String sdkPosId = handler.getSdkPositionId();
        String policyPosId = handler.getPolicyPositionId();
        handler.getFallbackPositionId();
        // 1. 从普通缓存池获取
        AdLoader cacheLoader = null;
        // The normal pool is read only when the switch for this scene and config is on; otherwise
        // cacheLoader stays null and drops out of the comparison.
        boolean switchOn = AdSwitchManager.getInstance().isSwitchOn(scene, config);
        if (switchOn) {
            AdLog2.log("");
            cacheLoader = LoaderManagerFactory.getNormalManager().getLoader(normalPosId, excludeLoader, isMax, true);
            if (cacheLoader != null) {
                String sourceMessage = AdLog2.log("") + cacheLoader.getSource();
                String ecpmMessage = AdLog2.log("") + cacheLoader.getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            cacheLoader = null;
            AdLog2.log("");
        }

        // 2. 从 SDK 缓存池获取
        AdLoader sdkLoader = null;
        boolean featureEnabled = AdFeatureSwitch.isEnabled();
        if (featureEnabled) {
            AdLog2.log("");
            // Unlike the other pools, the SDK pool also receives the scene and the handler's
            // request parameters.
            sdkLoader = LoaderManagerFactory.getSdkManager().getLoader(sdkPosId, scene, handler.getRequestParams(), excludeLoader, isMax, true);
            if (sdkLoader != null) {
                String sourceMessage = AdLog2.log("") + sdkLoader.getSource();
                String ecpmMessage = AdLog2.log("") + sdkLoader.getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            sdkLoader = null;
            AdLog2.log("");
        }

        // 3. 从Cache缓存获取
        AdLoader holdLoader = null;
        // A null config counts as cache disabled.
        if (config != null && config.isEnableCache()) {
            AdLog2.log("");
            holdLoader = LoaderManagerFactory.getCacheManager().getLoader(cachePosId, excludeLoader, isMax, true);
            if (holdLoader != null) {
                String sourceMessage = AdLog2.log("") + holdLoader.getSource();
                String ecpmMessage = AdLog2.log("") + holdLoader.getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            holdLoader = null;
            AdLog2.log("");
        }

        // 4. 从策略缓存池获取
        AdLoader policyLoader = null;
        boolean policyAllowed = AdPolicyManager.getInstance().isPolicyAllowed(scene, config);
        if (policyAllowed) {
            AdLog2.log("");
            policyLoader = LoaderManagerFactory.getPolicyManager().getLoader(policyPosId, excludeLoader, isMax, true);
            if (policyLoader != null) {
                String sourceMessage = AdLog2.log("") + policyLoader.getSource();
                String ecpmMessage = AdLog2.log("") + policyLoader.getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            policyLoader = null;
            AdLog2.log("");
        }

        // 5. 选出 eCPM 最高的 Loader，eCPM 相同时靠前的池子优先
        AdLoader candidateLoader = sdkLoader;
        candidateLoader =  pickHigherEcpm(policyLoader,candidateLoader);
        candidateLoader =  pickHigherEcpm(cacheLoader,candidateLoader);
        candidateLoader =  pickHigherEcpm(holdLoader,candidateLoader);

        AdLoader bestLoader = candidateLoader;
        if (bestLoader != null) {

            // 检查是否是同一个 Loader
            if (bestLoader == excludeLoader) {
                AdLog2.log("");
                return null;
            }

            double bestEcpm = bestLoader.getEcpm();
            String summaryMessage = AdLog2.log("") + bestLoader.getPositionId()
                    + AdLog2.log("") + bestLoader.getSource()
                    + AdLog2.log("") + bestEcpm;

            // 当前 Loader 通过校验时不比较 eCPM，直接使用最佳 Loader
            if (isMax && excludeLoader != null && LoaderChecker.isValid(excludeLoader)) {
                String validMessage = AdLog2.log("") + bestEcpm;
            } else if (bestEcpm < excludeEcpm) {
                String lowerMessage = AdLog2.log("") + bestEcpm
                        + AdLog2.log("") + excludeEcpm
                        + AdLog2.log("");
                return null;
            } else {
                // eCPM 相同时比较优先级，优先级不高于当前 Loader 则不切换
                if(bestEcpm == excludeEcpm){
                    int bestLoaderPriority = getLoaderPriority(bestLoader);
                    int excludeLoaderPriority = getLoaderPriority(excludeLoader);
                    if (excludeLoaderPriority >= bestLoaderPriority) {
                        String priorityMessage = AdLog2.log("") + bestEcpm
                                + AdLog2.log("") + bestLoader.getSource()
                                + AdLog2.log("")
                                + excludeLoader.getSource() + AdLog2.log("");
                        return null;
                    }
                }
            }

            // Locking happens only after every rejection test has passed, so a rejected candidate
            // is never locked.
            if(!shouldUse){
                bestLoader.lock();
            }
            return bestLoader;
        }

        return null;
    }

    /**
     * 计算Loader优先级，数值越大优先级越高；loader 为 null 时返回 -1。
     */
    public static int getLoaderPriority(@Nullable AdLoader loader) {
        // -1 is below every value a real loader can get, so a null loader always loses a priority
        // comparison.
        if (loader == null) {
            return -1;
        }
        boolean isBidding = loader.isBidding();
        boolean isChallenge = loader.isChallenge();
        boolean isOptimize = loader.isOptimize();
        boolean isTimeDelay = loader.isTimeDelay();

        int priority;
        // A loader that is not time-delayed ranks highest (10) whatever its other flags. Among
        // time-delayed loaders, a plain one (9) beats bidding (8), challenge (7) and optimize (6),
        // which are checked in that order; so a time-delayed loader that is both bidding and
        // challenge gets 8.
        if (!loader.isTimeDelay()) {
            priority = 10;
        } else if (isTimeDelay && !isBidding && !isChallenge && !isOptimize) {
            priority = 9;
        } else if (isBidding) {
            priority = 8;
        } else if (isChallenge) {
            priority = 7;
        } else if (isOptimize) {
            priority = 6;
        } else {
            priority = 0;
        }
        return priority;
    }

    /**
     * 保留 eCPM 更高的 Loader，eCPM 相同时保留 current；如果 newLoader 为空则返回 current
     */
    public static AdLoader pickHigherEcpm(AdLoader current, AdLoader newLoader) {
        // If both arguments are null the result is null.
        if (newLoader == null) {
            return current;
        }
        if (current == null) {
            return newLoader;
        }
        // Using >= makes current win ties, and selectBestLoader relies on this for its pool tie
        // order.
        if(current.getEcpm() >= newLoader.getEcpm()){
            return current;
        }else{
            return newLoader;
        }
    }

    /**
     * 从各个缓存池中选择最佳 Loader，并对选中的 Loader 调用 lock()
     *
     * @param scene  场景值
     * @param handler 广告处理器
     * @param excludeLoader 需要排除的 Loader
     * @param isMax 是否使用 Max 模式
     * @return 最佳 Loader，如果没有找到返回 null
     */
    public static AdLoader selectLoaderNoRelease(String scene, XYAdHandler handler, 
                                                AdLoader excludeLoader, boolean isMax) {
        // Passing shouldUse as false makes the selected loader, if there is one, get locked before
        // it is returned.
        return selectBestLoader(scene, handler, excludeLoader, isMax, false);
    }

    /**
     * 统一从 LoaderHolder 集合中收集 Loader 到排序列表
     */
    public static void addLoadersFromSet(List<AdLoaderItem> items, Set<LoaderHolder> holders) {
        // Null or empty holder sets add nothing; items itself must not be null.
        if (holders == null || holders.size() == 0) {
            return;
        }
        for (LoaderHolder holder : holders) {
            // The holder's loader is wrapped without a null check.
            items.add(new AdLoaderItem(holder.loader));
        }
    }

    /**
     * 收集各个缓存池中的 Loader 并排序。
     *
     * @param scene     场景值
     * @param position  用作各缓存池键值的位置
     * @return 排序后的 Loader 列表
     */
    public static List<AdLoaderItem> collectSortedLoaders(@NonNull String scene, int position) {
        PositionConfigBean config = PositionConfigManager.getConfig(scene);
        // The hold pool is keyed by the config's ad position id, falling back to the scene when
        // the config is missing or the id is empty.
        String xyAdPositionId = config != null ? config.getVAdPosId() : null;
        if (TextUtils.isEmpty(xyAdPositionId)) {
            xyAdPositionId = scene;
        }
        // The other three pools use the numeric position as a string key; for example, position 3
        // gives "3".
        String positionKey = String.valueOf(position);

        List<AdLoaderItem> loaders = new ArrayList<>();

        // 4个池子的开关判断（与 selectBestLoader 保持一致）
        boolean switchOn = AdSwitchManager.getInstance().isSwitchOn(scene, config);
        boolean featureEnabled = AdFeatureSwitch.isEnabled();
        boolean enableCache = config != null && config.isEnableCache();
        boolean policyAllowed = AdPolicyManager.getInstance().isPolicyAllowed(scene, config);

        // Listing always asks the pools in Max mode.
        boolean isMax = true;
        // Pools are appended in the order hold, normal, policy, SDK. Collections.sort is stable,
        // so loaders that LoaderComparator ranks equal keep this order.
        if (enableCache) {
            // 从 Hold 缓存池获取 Loader
            addLoadersFromSet(loaders, LoaderManagerFactory.getCacheManager().getLoaderHolders(xyAdPositionId, isMax));
        }
        if (switchOn) {
            addLoadersFromSet(loaders, LoaderManagerFactory.getNormalManager().getLoaderHolders(positionKey, isMax));
        }
        if (policyAllowed) {
            addLoadersFromSet(loaders, LoaderManagerFactory.getPolicyManager().getLoaderHolders(positionKey, isMax));
        }
        if (featureEnabled) {
            addLoadersFromSet(loaders, LoaderManagerFactory.getSdkManager().getLoaderHolders(positionKey, isMax));
        }
        Collections.sort(loaders, new LoaderComparator());
        return loaders;
    }


    /**
     * 从各个缓存池中找出最佳 Loader 和排序中的下一个 Loader
     *
     * @param xyAdPositionId 广告位ID
     * @param handler 广告处理器
     * @param excludeLoader 需要排除的 Loader（通常是当前正在使用的）
     * @param isMax 是否使用 Max 模式
     * @param shouldUse 为 false 时对选中的 Loader 调用 lock()
     * @return AdLoader[] 数组，[0] 为选中的最佳 Loader（未选中时为 null），[1] 为备选 Loader
     */
    public static AdLoader[] selectBestAndNextLoader(String xyAdPositionId, XYAdHandler handler, 
                                                      AdLoader excludeLoader, boolean isMax, boolean shouldUse) {
        // As in selectBestLoader, -1 marks the absence of a current loader.
        double excludeEcpm = excludeLoader != null ? excludeLoader.getEcpm() : -1;

        PositionConfigBean config = PositionConfigManager.getConfig(xyAdPositionId);
        String cachePosId = handler.getCachePositionId();
        String normalPosId = handler.getNormalPositionId();
        String sdkPosId = handler.getSdkPositionId();
        String policyPosId = handler.getPolicyPositionId();
        handler.getFallbackPositionId();
        // 1. 从普通缓存池获取
        AdLoader[] cacheLoaders = null;
        boolean switchOn = AdSwitchManager.getInstance().isSwitchOn(xyAdPositionId, config);
        if (switchOn) {
            AdLog2.log("");
            // These pools return arrays; only element 0 is read for logging, while every non-null
            // element later enters the ordered set.
            cacheLoaders = LoaderManagerFactory.getNormalManager().getLoaders(normalPosId, excludeLoader, isMax);
            if (cacheLoaders != null && cacheLoaders[0] != null) {
                String sourceMessage = AdLog2.log("") + cacheLoaders[0].getSource();
                String ecpmMessage = AdLog2.log("") + cacheLoaders[0].getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            cacheLoaders = null;
            AdLog2.log("");
        }

        // 2. 从 SDK 缓存池获取
        AdLoader[] sdkLoaders = null;
        boolean featureEnabled = AdFeatureSwitch.isEnabled();
        if (featureEnabled) {
            AdLog2.log("");
            sdkLoaders = LoaderManagerFactory.getSdkManager().getLoaders(sdkPosId, xyAdPositionId, handler.getRequestParams(), excludeLoader, isMax);
            if (sdkLoaders != null && sdkLoaders[0] != null) {
                String sourceMessage = AdLog2.log("") + sdkLoaders[0].getSource();
                String ecpmMessage = AdLog2.log("") + sdkLoaders[0].getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            sdkLoaders = null;
            AdLog2.log("");
        }

        // 3. 从Cache缓存获取
        AdLoader[] holdLoaders = null;
        if (config != null && config.isEnableCache()) {
            AdLog2.log("");
            holdLoaders = LoaderManagerFactory.getCacheManager().getLoaders(cachePosId, excludeLoader, isMax);
            if (holdLoaders != null && holdLoaders[0] != null) {
                String sourceMessage = AdLog2.log("") + holdLoaders[0].getSource();
                String ecpmMessage = AdLog2.log("") + holdLoaders[0].getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            holdLoaders = null;
            AdLog2.log("");
        }

        // 4. 从策略缓存池获取
        AdLoader[] policyLoaders = null;
        boolean policyAllowed = AdPolicyManager.getInstance().isPolicyAllowed(xyAdPositionId, config);
        if (policyAllowed) {
            AdLog2.log("");
            policyLoaders = LoaderManagerFactory.getPolicyManager().getLoaders(policyPosId, excludeLoader, isMax);
            if (policyLoaders != null && policyLoaders[0] != null) {
                String sourceMessage = AdLog2.log("") + policyLoaders[0].getSource();
                String ecpmMessage = AdLog2.log("") + policyLoaders[0].getEcpm();
            } else {
                AdLog2.log("");
            }
        } else {
            policyLoaders = null;
            AdLog2.log("");
        }

        // 收集所有 Loader 到 TreeSet，用于 higher() 查找排序中的下一个 Loader
        NavigableSet<LoaderEntry> set = new TreeSet<>();
        // A null pool array reaches addLoaders as a null varargs array and is skipped.
        addLoaders(set, holdLoaders);
        addLoaders(set, cacheLoaders);
        addLoaders(set, policyLoaders);
        addLoaders(set, sdkLoaders);

        // 从有序集合中取排序最前的 Loader
        LoaderEntry scoreEntry = null;
        if (!set.isEmpty()) {
            // first() is the top entry under LoaderEntry's ordering; this method takes it as the
            // best candidate instead of using the eCPM-only pickHigherEcpm.
            scoreEntry = set.first();
        }
        AdLoader first = scoreEntry != null ? scoreEntry.loader : null;
        
        // 将当前 Loader 也加入集合，再找出排在最佳 Loader 之后的下一个 Loader
        addLoaders(set, excludeLoader);
        LoaderEntry nextEntry = null;
        if (scoreEntry != null && !set.isEmpty()) {
            // higher() gives the entry ranked directly after the best, or null when the best ranks
            // last.
            nextEntry = set.higher(scoreEntry);
        }
        AdLoader next = nextEntry != null ? nextEntry.loader : null;
        
        // 构建返回数组
        AdLoader[] result = new AdLoader[2];
        // result[1] carries a fallback in every outcome, while result[0] is set only when the best
        // loader is accepted.
        result[0] = null;
        result[1] = next;
        
        if (first != null) {
            // 检查是否是同一个 Loader
            if (first == excludeLoader) {
                AdLog2.log("");
                return result;
            }

            double bestEcpm = first.getEcpm();
            String summaryMessage = AdLog2.log("") + first.getPositionId()
                    + AdLog2.log("") + first.getSource()
                    + AdLog2.log("") + bestEcpm;

            // 当前 Loader 通过校验时不比较 eCPM，直接使用最佳 Loader
            if (isMax && excludeLoader != null && LoaderChecker.isValid(excludeLoader)) {
                String validMessage = AdLog2.log("") + bestEcpm;
            } else if (bestEcpm < excludeEcpm) {
                String lowerMessage = AdLog2.log("") + bestEcpm
                        + AdLog2.log("") + excludeEcpm
                        + AdLog2.log("");
                // When the best loader is cheaper than the current one, it is offered as the
                // fallback in place of next.
                result[1] = first;
                return result;
            } else {
                // eCPM 相同时比较优先级，优先级不高于当前 Loader 则不切换
                if(bestEcpm == excludeEcpm){
                    int bestLoaderPriority = getLoaderPriority(first);
                    int excludeLoaderPriority = getLoaderPriority(excludeLoader);
                    // A tie without strictly higher priority also leaves result[0] null but keeps
                    // next.
                    if (excludeLoaderPriority >= bestLoaderPriority) {
                        String priorityMessage = AdLog2.log("") + bestEcpm
                                + AdLog2.log("") + first.getSource()
                                + AdLog2.log("")
                                + excludeLoader.getSource() + AdLog2.log("");
                        return result;
                    }
                }
            }

            // As in selectBestLoader, the lock is taken only after every rejection test has
            // passed.
            if(!shouldUse){
                first.lock();
            }
            result[0] = first;
        }
        
        return result;
    }

    /**
     * 将 Loader 数组添加到集合中，用于有序比较
     */
    public static void addLoaders(Collection<LoaderEntry> set, AdLoader... loaders) {
        // Both a null array and null elements are ignored, so callers can pass pool results
        // without checking them.
        if (loaders != null) {
            for (AdLoader loader : loaders) {
                if (loader != null) {
                    set.add(new LoaderEntry(loader));
                }
            }
        }
    }
}
