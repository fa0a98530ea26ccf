/*
 * Opens links for an activity: in a Custom Tab, through a plain ACTION_VIEW intent, or in an
 * installed app with a tab as fallback. bind() connects to the default Custom Tabs browser and
 * warms it up, and unbind() drops that connection. Tabs still open whether or not bind ran.
 */
package android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

public class LinkOpener {
    private final Activity activity;
    private CustomTabsServiceConnection connection;

    private LinkOpener(Activity activity) {
        this.activity = activity;
    }

    public static LinkOpener create(Activity activity) {
        return new LinkOpener(activity);
    }

    public void bind() {
        String browser = CustomTabsClient.getPackageName(activity, null);

        // With no browser that supports Custom Tabs, nothing is bound and connection stays null,
        // which makes a later unbind do nothing.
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

    public void unbind() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
    }

    public void open(String link, boolean inTab) {
        if (inTab) {
            openInTab(link);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public void openInApp(String appPackage, String pageId, String url) {
        try {
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            // Runs only if appPackage is installed, since getPackageInfo throws
            // NameNotFoundException otherwise and the catch opens url in a tab instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
        } catch (PackageManager.NameNotFoundException e) {
            openInTab(url);
        }
    }

    public void openInTab(String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
