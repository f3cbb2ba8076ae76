/*
 * Starts a page by its class name, using the stored Application as the context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * 页面路由：page 为页面 Activity 的类名，从应用 Context 在新任务中打开
 */
public class PageRouter {

    public static void navigate(String page) {
        Context context = AppContextHolder.get();
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application context,
        // not from an Activity.
        Intent intent = new Intent().setClassName(context, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
