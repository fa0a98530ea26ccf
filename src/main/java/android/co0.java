package android;

/**
 * Listener of the player service, told of each moment of playback: a() preparing, start() sound
 * started, pause() paused or stopped, close() closed from the notification.
 */
public interface co0 {
    void a();

    void start();

    void pause();

    void close();
}
