/*
 * Stand-in for the maker's verification server, which can't be had: plain Java on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 only. Start it with
 *   java stubs/verification-server/verificationserver/VerificationServer.java PORT API_KEY
 * and point WhatsAppConstants, TelegramConstants and InfoSupplier setBaseUrlDomain at
 * http://127.0.0.1:PORT.
 *
 * POST /test/v1/{whatsapp|telegram}/message  number=...  stands for the user's message through
 *      that app: makes a random six-digit code for the number and app, prints it and answers with it.
 * POST /test/v1/{whatsapp|telegram}/verify   number=...&otp=...  {"status": true} only for that
 *      number's current code of that app, which it then uses up.
 * POST /test/v1/mobile/config  number=...&config=...&verifiedby=...  keeps and prints the config.
 * The verify and config paths answer 401 without the right API key under the REVE-API-KEY header.
 */
package verificationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VerificationServer {
    /** number -> the last config taken for it (its number, config and verifiedby fields) */
    public final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    /** "app/number" -> current code */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String apiKey;
    private final HttpServer server;

    public VerificationServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/test/v1/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String number = form.get("number");
        String[] parts = path.split("/"); // "", "test", "v1", app, action
        if (parts.length != 5 || number == null || !"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 404, "{\"status\": false}");
        } else if (parts[4].equals("message") && (parts[3].equals("whatsapp") || parts[3].equals("telegram"))) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(parts[3] + "/" + number, code);
            System.out.println(parts[3] + " code for " + number + ": " + code);
            answer(exchange, 200, code);
        } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("REVE-API-KEY"))) {
            answer(exchange, 401, "{\"status\": false}");
        } else if (parts[4].equals("verify") && (parts[3].equals("whatsapp") || parts[3].equals("telegram"))) {
            String otp = form.get("otp");
            boolean verified = otp != null && codes.remove(parts[3] + "/" + number, otp);
            answer(exchange, 200, "{\"status\": " + verified + "}");
        } else if (path.equals("/test/v1/mobile/config")) {
            configs.put(number, form);
            System.out.println("config taken: " + form);
            answer(exchange, 200, "{\"status\": true}");
        } else {
            answer(exchange, 404, "{\"status\": false}");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        VerificationServer server = new VerificationServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("verification server stand-in on 127.0.0.1:" + server.port());
    }
}
