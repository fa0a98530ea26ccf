package android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Watches the network connection for a do0 and calls its b() on every change. */
public class tn0 extends BroadcastReceiver {
    private static int connected = 1;

    private final do0 listener;

    private tn0(do0 listener) {
        this.listener = listener;
    }

    /** 1 while a network connection is up, 0 when none is. */
    public static int a() {
        return connected;
    }

    public static void b(Context context) {
        context.registerReceiver(new tn0((do0) context), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        connected = info != null && info.isConnected() ? 1 : 0;

        listener.b();
    }
}
