package radio.i7Gospel;

import android.app.NotificationManager;
import android.content.Context;
import android.id0;
import android.l;
import android.m40;
import android.n40;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import radio.i7Gospel.services.MediaPlayerService;

public class Applications extends n40 {
    /**
     * Filled in by MainActivity when its service binding connects; null until then.
     */
    public static MediaPlayerService playerService;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        m40.g(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        id0.x(this, new Crashlytics());

        FirebaseApp.l(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        l.c(this).onLowMemory();
    }

    /**
     * Clears the player notification before the base class runs. The platform calls onTerminate
     * only in emulated processes, so real devices never reach this.
     */
    @Override
    public void onTerminate() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(MediaPlayerService.NOTIFICATION_ID);

        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        l.c(this).r(level);
    }
}
