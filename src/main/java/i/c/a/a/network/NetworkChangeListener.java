package i.c.a.a.network;

/**
 * The first reading goes to onNetworkDetected2. Later readings go to onNetworkChanged2, and only
 * when they differ.
 */
public interface NetworkChangeListener {
    void onNetworkDetected2(NetworkTypeInfo networkType);
    void onNetworkChanged2(NetworkTypeInfo networkType);
}
