/*
 * NetworkReceiver calls this after each connectivity broadcast, once connected() already holds the
 * new state.
 */
package android;

public interface NetworkListener {
    void networkChanged();
}
