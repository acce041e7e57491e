// Stand-in for the TV, a device that can't be had here. Start it with
// `java stubs/StandInTv.java [address]` (default 127.0.0.1; port 9 needs root). Over HTTP on port
// 52323 it serves its device description, its action list and registration with a PIN, which it
// prints as the TV shows it on screen; on UDP port 9 it prints the MAC of each magic packet, as a TV
// that wakes.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Serves fixed XML from an HTTP server whose handlers run on the server's threads, while the main
 * thread blocks forever reading UDP datagrams. Registration is a two-step exchange kept in one
 * shared PIN field: a request without Authorization draws a new four-digit PIN and gets 401, and a
 * later request whose Basic credentials are an empty user name with that PIN gets 200.
 */
public class StandInTv {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String pin;

    public static void main(String[] args) throws Exception {
        InetAddress host = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        String base = "http://" + host.getHostAddress() + ":52323";
        HttpServer server = HttpServer.create(new InetSocketAddress(host, 52323), 0);
        server.createContext("/dmr.xml", exchange -> answer(exchange, 200, "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:schemas-sony-com:av\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<friendlyName>Stand-in TV</friendlyName><serviceList><service>"
                + "<serviceType>urn:schemas-sony-com:service:IRCC:1</serviceType>"
                + "<controlURL>" + base + "/ircc</controlURL></service></serviceList>"
                + "<av:X_UNR_DeviceInfo><av:X_UNR_Version>1.2</av:X_UNR_Version>"
                + "<av:X_CERS_ActionList_URL>" + base + "/actionList</av:X_CERS_ActionList_URL>"
                + "</av:X_UNR_DeviceInfo></device></root>"));
        server.createContext("/actionList", exchange -> answer(exchange, 200, "<actionList>"
                + "<action name=\"register\" mode=\"3\" url=\"" + base + "/register\"/></actionList>"));
        server.createContext("/register", StandInTv::register);
        server.start();
        System.out.println("Stand-in TV: " + base + "/dmr.xml");

        try (DatagramSocket socket = new DatagramSocket(9, host)) {
            byte[] data = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                String mac = magicPacketMac(data, packet.getLength());
                if (mac != null) {
                    System.out.println("Woken by a magic packet for " + mac);
                }
            }
        }
    }

    private static synchronized void register(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            pin = String.format("%04d", RANDOM.nextInt(10000));
            System.out.println("PIN on the TV's screen: " + pin);
            answer(exchange, 401, "");
        } else if (pin != null && authorization.equals("Basic "
                + Base64.getEncoder().encodeToString((":" + pin).getBytes(StandardCharsets.ISO_8859_1)))) {
            System.out.println("Registered: " + exchange.getRequestURI().getQuery());
            answer(exchange, 200, "");
        } else {
            answer(exchange, 401, "");
        }
    }

    // Six 0xFF bytes, then one MAC sixteen times; anything else gives null.
    private static String magicPacketMac(byte[] data, int length) {
        if (length != 102) {
            return null;
        }
        for (int i = 0; i < 102; i++) {
            if (i < 6 ? data[i] != (byte) 0xff : data[i] != data[6 + i % 6]) {
                return null;
            }
        }
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x", data[6], data[7], data[8], data[9], data[10], data[11]);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
