/*
 * Wraps one AdLoader so that LoaderComparator and LoaderEntry can order loaders by eCPM.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

/**
 * 排序列表中的一条 Loader
 */
public class AdLoaderItem {

    public final AdLoader loader;

    public AdLoaderItem(AdLoader loader) {
        this.loader = loader;
    }
}
