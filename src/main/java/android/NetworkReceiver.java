/*
 * Listens for connectivity broadcasts and records in a static flag whether the active network is
 * connected. It then tells its listener, which can read the flag through connected().
 */
package android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts at 1, so the app counts as connected before the first broadcast arrives; the flag is
     * shared by every instance.
     */
    private static int connected = 1;

    private final NetworkListener listener;

    private NetworkReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    /** 1 while a network connection is up, 0 when none is. */
    public static int connected() {
        return connected;
    }

    public static void register(Context context) {
        // The context must implement NetworkListener, or this cast throws ClassCastException.
        context.registerReceiver(new NetworkReceiver((NetworkListener) context), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        connected = info != null && info.isConnected() ? 1 : 0;

        listener.networkChanged();
    }
}
