package tv.remote.control.sonytw.sony;

/**
 * One row of the kernel ARP table: an IP address and the hardware address it resolves to.
 */
public class ArpEntry {
    private final String ip;
    private final String mac;

    public ArpEntry(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
