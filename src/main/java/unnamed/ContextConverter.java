/*
 * Widens an Application to a Context; the same object is returned.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Application 转为 Context
 */
public class ContextConverter {

    public static Context toContext(Application application) {
        return application;
    }
}
