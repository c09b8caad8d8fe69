package mivira;

/**
 * Which side a TableManager61850 table is on, and whether it produces client points.
 */
public class ENodeTableAttributes61850 {

    private final boolean client;
    private final boolean producesClientPoints;

    public ENodeTableAttributes61850(boolean client, boolean producesClientPoints) {
        this.client = client;
        this.producesClientPoints = producesClientPoints;
    }

    public boolean isClient() {
        return client;
    }

    public boolean isServer() {
        return !client;
    }

    public boolean producesClientPoints() {
        return producesClientPoints;
    }
}
