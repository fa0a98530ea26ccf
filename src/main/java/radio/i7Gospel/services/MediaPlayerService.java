/*
 * Bound service that plays the stream URL from resources with at most one MediaPlayer and reports
 * each change to a PlayerListener. play() prepares the stream asynchronously; once it is prepared,
 * it starts the sound and goes foreground with a notification whose close action comes back
 * through onStartCommand. pause() and release() drop the player and the notification together.
 */
package radio.i7Gospel.services;

import android.PlayerListener;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;

import radio.i7Gospel.R;

public class MediaPlayerService extends Service {
    public static final int NOTIFICATION_ID = 1;

    private static final String CHANNEL_ID = "player";
    private static final String ACTION_CLOSE = "radio.i7Gospel.action.CLOSE";

    /**
     * onBind hands this to every client, and getService() then gives the client direct calls into
     * this instance.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent by the notification's close action; after stopping, the listener hears close() as
        // well as pause().
        if (intent != null && ACTION_CLOSE.equals(intent.getAction())) {
            pause();

            if (listener != null) { listener.close(); }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        // This is false while a stream is still preparing, since the player exists but has not
        // started.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play() {
        // Dropping any old player first means a second play() never leaves two streams running.
        release();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            player.start();

            // The service goes foreground only once sound is playing, so the notification shows
            // just during playback.
            startForeground(NOTIFICATION_ID, buildNotification());

            if (listener != null) { listener.start(); }
        });

        // Called before prepareAsync, so loading() always comes before start().
        if (listener != null) { listener.loading(); }

        try {
            mediaPlayer.setDataSource(getString(R.string.stream));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            pause();
        }
    }

    public void pause() {
        release();

        if (listener != null) { listener.pause(); }
    }

    private void release() {
        stopForeground(true);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Notification buildNotification() {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.app_name))
                        .build());

        // The close action's PendingIntent is FLAG_IMMUTABLE because nothing fills it in later;
        // newer Android versions require a mutability flag to be chosen.
        Intent close = new Intent(this, MediaPlayerService.class).setAction(ACTION_CLOSE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.fechar),
                        PendingIntent.getService(this, 0, close, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
