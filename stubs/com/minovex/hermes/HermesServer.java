// Replacement for the push server's token registration (POST /hermes/v1/token_register) on the
// JDK's HTTP server at 127.0.0.1: checks hermes-sign = md5(body + secret + hermes-req-ts), keeps
// the registered token per luid; 200 when accepted, 401 for a bad sign, 400 for a bad body.
package com.minovex.hermes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HermesServer {
    /** luid -> token, as registered. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final String secret;
    private final HttpServer server;

    public HermesServer(String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hermes/v1/token_register", this::register);
        server.start();
    }

    /** Base url, e.g. http://127.0.0.1:40123 */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ts = exchange.getRequestHeaders().getFirst("hermes-req-ts");
        String sign = exchange.getRequestHeaders().getFirst("hermes-sign");
        int code;
        if (!"POST".equals(exchange.getRequestMethod()) || ts == null || !md5(body + secret + ts).equals(sign)) {
            code = 401;
        } else {
            try {
                JSONObject json = new JSONObject(body);
                tokens.put(json.getString("luid"), json.getString("token"));
                code = 200;
            } catch (Exception e) {
                code = 400;
            }
        }
        byte[] answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
