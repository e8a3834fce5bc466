// Stand-in for the rates server that both dialogs ask (https://vatcalculator.example/rates.php),
// which can't be had here. JDK only. GET /rates.php?region=XX answers
// [{"rates":["20","10",...]}] from a small table of standard and reduced rates, and 404 for a
// region it doesn't know. It listens on 127.0.0.1:443 with the key store that android-build.sh
// makes (target/rates.p12); the tests reach it through stubs/hosts and that store as trust store.
// Run on its own: java stubs/rates/RatesServer.java [key store]
package rates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RatesServer {

    static final Map<String, List<String>> RATES = Map.of(
            "FR", List.of("20", "10", "5.5", "2.1"),
            "DE", List.of("19", "7"),
            "BE", List.of("21", "12", "6"),
            "GB", List.of("20", "5"));

    /** The query strings of the requests, in the order they came. */
    public static final List<String> QUERIES = new CopyOnWriteArrayList<>();

    public static HttpsServer start(String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/rates.php", RatesServer::answer);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        QUERIES.add(String.valueOf(query));
        String region = null;
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("region=")) {
                region = pair.substring("region=".length());
            }
        }
        List<String> rates = region == null ? null : RATES.get(region);
        byte[] body = (rates == null ? "unknown region"
                : "[{\"rates\":[\"" + String.join("\",\"", rates) + "\"]}]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", rates == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(rates == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "target/rates.p12", "changeit".toCharArray());
        System.out.println("Rates stand-in serving https://vatcalculator.example/rates.php on 127.0.0.1:443");
    }
}
