/*
 * Pool entry; it uses identity equality, so adding one loader twice stores two holders.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

/**
 * 缓存池中的一条 Loader
 */
public class LoaderHolder {

    public final AdLoader loader;

    public LoaderHolder(AdLoader loader) {
        this.loader = loader;
    }
}
