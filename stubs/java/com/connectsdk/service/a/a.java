// Stand-in for the Connect SDK's description of a discovered device, which no package registry
// serves: it holds what discovery found, the device's address and its device description XML.
package com.connectsdk.service.a;

public class a {
    private final String address;
    private final String description;

    public a(String address, String description) {
        this.address = address;
        this.description = description;
    }

    /** The device's address as a bare host name or IP, without scheme or port. */
    public String c() {
        return address;
    }

    /** The device description XML. */
    public String f() {
        return description;
    }
}
