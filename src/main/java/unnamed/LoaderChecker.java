/*
 * Validity test that LoaderManager applies when checkValid is set.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

/**
 * Loader 校验：未被锁定（预留）时有效
 */
public class LoaderChecker {

    public static boolean isValid(AdLoader loader) {
        return !loader.isLocked();
    }
}
