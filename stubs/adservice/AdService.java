/*
 * Stand-in for our ad service behind HOST_URL (https://ads.example/adservice/), which can't be
 * had here. Run it from the project's root as root (it listens on 127.0.0.1:443):
 *     java stubs/adservice/AdService.java [ads file]
 * It answers the ad lists with the entries of its ads file (a JSON array, read on every request;
 * ads.json beside it by default), serves icon.png, and counts click reports, printing one line
 * per click. Its certificate for ads.example is adservice.p12 (password "adservice").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdService {
    static final Path DIR = Path.of("stubs", "adservice");
    static final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path ads = args.length > 0 ? Path.of(args[0]) : DIR.resolve("ads.json");
        char[] password = "adservice".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("adservice.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/adservice/getadexitnew.php", exchange -> adList(exchange, ads));
        server.createContext("/adservice/getadinterstitial.php", exchange -> adList(exchange, ads));
        server.createContext("/adservice/icon.png",
                exchange -> reply(exchange, "image/png", Files.readAllBytes(DIR.resolve("icon.png"))));
        server.createContext("/adservice/updatecount.php", AdService::updateCount);
        server.start();
        System.out.println("listening on https://ads.example/adservice/ with ads from " + ads);
    }

    /** success 1 with every entry of the ads file, or success 0 when it holds none. */
    static void adList(HttpExchange exchange, Path ads) throws IOException {
        String entries = Files.readString(ads).trim();
        String body = entries.contains("{") ? "{\"success\":1,\"data\":" + entries + "}" : "{\"success\":0}";
        reply(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Counts a click per clicked package and adtype. */
    static void updateCount(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String key = form.get("clickedpackagename") + " adtype " + form.get("adtype");
        int count = clicks.merge(key, 1, Integer::sum);
        System.out.println("click " + key + " count " + count + " from " + form.get("frompackagename"));
        reply(exchange, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
