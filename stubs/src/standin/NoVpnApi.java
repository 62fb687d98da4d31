// Stand-in for the NoVPN web API (and its licence server) on 127.0.0.1:2052, answering from a data file.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoVpnApi {
    private final List<String[]> ranges = new ArrayList<>(); // CIDR, Y or N, country
    private final Set<String> mcleaks = new HashSet<>();
    private String version = "";
    private final HttpServer server;

    // Data lines: "range <CIDR> <Y|N> <country>", "mcleaks <account id>", "version <latest>"; '#' starts a comment
    public NoVpnApi(String data) throws IOException {
        for (String line : data.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("range")) ranges.add(new String[]{words[1], words[2], words[3]});
            else if (words[0].equals("mcleaks")) mcleaks.add(accountId(words[1]));
            else if (words[0].equals("version")) version = words[1];
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 2052), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getPath().split("/")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private String answer(String[] path) {
        if (path.length < 2) return "Bad";
        switch (path[1]) {
            case "pluginv":
                return version;
            case "check": // the licence server always refuses
                return "refused";
            case "keycreator":
                return "Bad";
            case "api":
                if (path.length > 3 && path[2].equals("mcleaks")) return mcleaksJson(path[3]);
                if (path.length < 4) return "Bad";
                String[] range = find(path[2]);
                return (range == null ? "N;N/F;" : range[1] + ";" + range[2] + ";") + mcleaksJson(path[3]);
            default:
                return "Bad";
        }
    }

    private String mcleaksJson(String id) {
        return "{\"mcleaks\": \"" + mcleaks.contains(accountId(id)) + "\"}";
    }

    private static String accountId(String id) {
        return id.replace("-", "").toLowerCase();
    }

    private String[] find(String ip) {
        long address = ipv4(ip);
        if (address < 0) return null;
        for (String[] range : ranges) {
            String[] cidr = range[0].split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((address & mask) == (ipv4(cidr[0]) & mask)) return range;
        }
        return null;
    }

    private static long ipv4(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) return -1;
        long value = 0;
        for (String part : parts) {
            try {
                value = value * 256 + Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return value;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new NoVpnApi(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        System.out.println("[api] NoVPN API stand-in on 127.0.0.1:2052");
    }
}
