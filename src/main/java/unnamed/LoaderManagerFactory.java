/*
 * Four static pools created with the class and shared for the whole process: normal, SDK, cache
 * and policy. Only the SDK pool is an SdkLoaderManager, which adds the extra lookup overloads.
 */
package unnamed;

/**
 * 四个缓存池，应用生命周期内各一个
 */
public class LoaderManagerFactory {

    private static final LoaderManager NORMAL = new LoaderManager();
    private static final SdkLoaderManager SDK = new SdkLoaderManager();
    private static final LoaderManager CACHE = new LoaderManager();
    private static final LoaderManager POLICY = new LoaderManager();

    public static LoaderManager getNormalManager() {
        return NORMAL;
    }

    public static SdkLoaderManager getSdkManager() {
        return SDK;
    }

    public static LoaderManager getCacheManager() {
        return CACHE;
    }

    public static LoaderManager getPolicyManager() {
        return POLICY;
    }
}
