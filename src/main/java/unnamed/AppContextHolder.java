/*
 * Static slot for the Application; get returns null until MainApplication.onCreate calls set.
 */
package unnamed;

import android.app.Application;

/**
 * 持有应用的 Application，应用启动时交入
 */
public class AppContextHolder {

    private static Application application;

    public static void set(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
