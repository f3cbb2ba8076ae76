/*
 * Shared network check based on the ConnectivityManager's active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检查：设备有已连接的活动网络时有效
 */
public class ConfigChecker {

    public static final ConfigChecker CHECKER = new ConfigChecker();

    public boolean isValid(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null here, which counts as invalid.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
