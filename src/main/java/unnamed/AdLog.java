package unnamed;

import android.util.Log;

/**
 * 应用日志
 */
public class AdLog {

    /**
     * Note the argument order: message first and tag second, the reverse of Log.d.
     */
    public static void log(String message, String tag) {
        Log.d(tag, message);
    }
}
