/*
 * Sets up app-wide services: multidex installation before other startup code, crash reporting and
 * Firebase at creation, and forwarding of system memory-pressure callbacks to Glide's image cache.
 * The static player field is the shared handle through which activities reach the bound
 * MediaPlayerService.
 */
package radio.i7Gospel;

import android.app.NotificationManager;
import android.content.Context;
import android.id0;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import radio.i7Gospel.services.MediaPlayerService;

public class Applications extends MultiDexApplication {
    /**
     * Assigned by MainActivity when its service binding connects and null until then;
     * MainActivity's teardown does not clear it.
     */
    public static MediaPlayerService playerService;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        id0.x(this, new Crashlytics());

        FirebaseApp.initializeApp(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTerminate() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(MediaPlayerService.NOTIFICATION_ID);

        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
