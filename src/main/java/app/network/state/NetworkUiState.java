/*
 * Public mutable fields hold the connection details. The numbers start at -1 and the names at
 * empty strings until they are set, and setType changes only the kind.
 */
package app.network.state;

/**
 * The connection shown on the speed-test screen. NetworkStateLiveData mutates one instance and
 * emits it again on each change.
 */
public class NetworkUiState {

    public NetworkType type = NetworkType.NONE;
    public int connectionType = -1;
    public int networkSubtype = -1;
    public String ssid = "";
    public String carrierName = "";

    public void setType(NetworkType type) {
        this.type = type;
    }
}
