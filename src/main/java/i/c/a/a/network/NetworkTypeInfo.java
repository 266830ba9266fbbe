/*
 * Mutable pair of a network type and subtype, both -1 when the provider finds no active network.
 */
package i.c.a.a.network;

public class NetworkTypeInfo {

    public int type;
    public int subtype;

    public NetworkTypeInfo(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }

}
