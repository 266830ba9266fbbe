package i.c.a.a.network;

/**
 * The first reading goes to onNetworkDetected. Later readings go to onNetworkChanged, and only
 * when they differ.
 */
public interface NetworkChangeListener {
    void onNetworkDetected(NetworkTypeInfo networkType);
    void onNetworkChanged(NetworkTypeInfo networkType);
}
