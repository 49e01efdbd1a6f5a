package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game's SDK server, on a free port of 127.0.0.1. On /1/upload/fb/ it checks the
 * upload's auth, the MD5 of gid, uid, fid, mail and mobile sorted by name and joined as k=v by
 * '&amp;', followed by its signing key; it prints the upload and answers {"code":0}, or
 * {"code":401} when auth does not match.
 */
public class SdkServer {

    private static final String[] SIGNED = {"fid", "gid", "mail", "mobile", "uid"};

    private final String mKey;
    private final HttpServer mServer;
    private volatile Map<String, String> mLastUpload;

    public SdkServer(String key) throws IOException {
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/1/upload/fb/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        mServer.start();
    }

    /** The address to give CalvatroFacebookSDK's domain setting. */
    public String domain() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public Map<String, String> lastUpload() {
        return mLastUpload;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        StringBuilder signed = new StringBuilder();
        for (String name : SIGNED) {
            signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(params.get(name));
        }
        int code = md5(signed + mKey).equals(params.get("auth")) ? 0 : 401;
        mLastUpload = params;
        System.out.println("SdkServer upload " + params + " -> code " + code);
        byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
