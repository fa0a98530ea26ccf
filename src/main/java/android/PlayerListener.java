/*
 * MediaPlayerService calls these on its listener as its stream loads, starts, stops or is closed.
 */
package android;

/** pause() also means stopped; close() comes from the notification. */
public interface PlayerListener {
    void loading();

    void start();

    void pause();

    void close();
}
