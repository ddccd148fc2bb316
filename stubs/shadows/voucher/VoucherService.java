// Stand-in for the voucher service (a server that can't be had) that JSONVoucher reaches for digital vouchers and reports.
package voucher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A path ending in /token (the app's token request, whatever its method) answers 201 with a new token as the
 * body's first line when its Authorization is the configured value, else 401. A GET elsewhere (the terminal
 * manager's connection check, PMAMURL) answers 200. Any other path takes a POST whose
 * Authorization is a token issued here (else 401), stores its JSON as N-LAST.json in the folder (LAST: the
 * path's last part) and each "...ImageBase64" value in it as N-NAME.png, and answers 200.
 */
public class VoucherService {
    private static final Pattern IMAGE = Pattern.compile("\"(\\w*ImageBase64)\"\\s*:\\s*\"([^\"]+)\"");

    public static HttpServer start(int port, File folder, String authorization) throws IOException {
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        AtomicInteger count = new AtomicInteger();
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            int code = 401;
            String answer = "unauthorized";
            if (path.endsWith("/token")) {
                if (auth.equals(authorization)) {
                    code = 201;
                    answer = UUID.randomUUID().toString();
                    tokens.add(answer);
                }
            } else if (exchange.getRequestMethod().equals("GET")) {
                code = 200;
                answer = "ok";
            } else if (!exchange.getRequestMethod().equals("POST")) {
                code = 405;
                answer = "POST only";
            } else if (tokens.contains(auth)) {
                int n = count.incrementAndGet();
                String json = new String(body, StandardCharsets.UTF_8);
                String name = n + "-" + path.substring(path.lastIndexOf('/') + 1);
                Files.write(new File(folder, name + ".json").toPath(), body);
                answer = "stored " + new File(folder, name + ".json");
                Matcher image = IMAGE.matcher(json);
                while (image.find()) {
                    File png = new File(folder, n + "-" + image.group(1).replace("ImageBase64", "") + ".png");
                    Files.write(png.toPath(), Base64.getMimeDecoder().decode(image.group(2).replace("\\/", "/").replace("\\n", "")));
                    answer += " " + png.getName();
                }
                code = 200;
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + code + " " + answer);
            reply(exchange, code, answer);
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, String answer) throws IOException {
        byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Arguments: port, folder, the authorization value that gets a token. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("voucher service on http://127.0.0.1:" + args[0] + "/, storing into " + new File(args[1]).getAbsolutePath());
    }
}
