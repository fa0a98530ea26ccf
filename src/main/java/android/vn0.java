package android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Opens the radio's links for an activity, in a Custom Tab of the device's browser where it can.
 */
public class vn0 {
    private final Activity activity;
    private CustomTabsServiceConnection connection;

    private vn0(Activity activity) {
        this.activity = activity;
    }

    public static vn0 c(Activity activity) {
        return new vn0(activity);
    }

    /** Binds the browser's Custom Tabs service, so that pages open quickly. */
    public void a() {
        String browser = CustomTabsClient.getPackageName(activity, null);

        if (browser == null) { return; }

        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };
        CustomTabsClient.bindCustomTabsService(activity, browser, connection);
    }

    public void h() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
    }

    public void b(String link, boolean inTab) {
        if (inTab) {
            f(link);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public void e(String appPackage, String pageId, String url) {
        try {
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
        } catch (PackageManager.NameNotFoundException e) {
            f(url);
        }
    }

    public void f(String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
