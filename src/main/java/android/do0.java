package android;

/** Listener of tn0, told whenever the network connection changes. */
public interface do0 {
    void b();
}
