// Stand-in for the app's weather server and the radar tile service, which can't be had here. JDK only:
// java stubs/StandInServer.java [port=8790] [data file=stubs/locations.txt] [radar login] [radar password]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class StandInServer {
    static final long TOKEN_SECONDS = 600, STEP = 10 * 60 * 1000L;
    static final Map<String, String[]> locations = new HashMap<>();
    static final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    static String login, password;
    static byte[] tile;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/locations.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 7) locations.put(f[0], f);
        }
        login = args.length > 2 ? args[2] : null;
        password = args.length > 3 ? args[3] : null;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, 0x3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        tile = png.toByteArray();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/weather", StandInServer::weather);
        server.createContext("/radar/", StandInServer::radar);
        server.start();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static void weather(HttpExchange ex) throws IOException {
        String[] f = locations.get(query(ex.getRequestURI().getRawQuery()).get("location"));
        if (f == null) send(ex, 404, "{\"error\":\"unknown location\"}".getBytes());
        else send(ex, 200, String.format("{\"info\":{\"id\":\"%s\",\"earthPosition\":{\"latitude\":%s,"
                + "\"longitude\":%s},\"timeZone\":%s},\"weather\":{\"temperature\":%s,\"sky\":\"%s\",\"precipitation\":\"%s\"}}",
                (Object[]) f).getBytes(StandardCharsets.UTF_8));
    }

    static void radar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/radar/".length());
        if (path.equals("authenticate")) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (login == null || !login.equals(form.get("user")) || !Objects.equals(password, form.get("password"))) {
                send(ex, 401, new byte[0]);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
            send(ex, 200, ("{\"access_token\":\"" + token + "\",\"expires_in\":" + TOKEN_SECONDS + "}").getBytes());
            return;
        }
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        Long expiry = authorization == null ? null : tokenExpiry.get(authorization.replaceFirst("^Bearer ", ""));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            send(ex, 401, new byte[0]);
            return;
        }
        // The tile times of the last hour in ten-minute steps, as ForecaWebClient.ISO_FORMAT gives them
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> times = new ArrayList<>();
        for (long t = System.currentTimeMillis() / STEP * STEP, i = 0; i < 6; i++) times.add(0, iso.format(new Date(t - i * STEP)));
        if (path.equals("capabilities")) {
            send(ex, 200, ("{\"times\":[\"" + String.join("\",\"", times) + "\"]}").getBytes());
            return;
        }
        String[] zxy = path.split("/");
        try {
            int z = Integer.parseInt(zxy[1]), x = Integer.parseInt(zxy[2]), y = Integer.parseInt(zxy[3]);
            if (zxy.length == 4 && zxy[0].equals("tile") && x >= 0 && y >= 0 && x < 1 << z && y < 1 << z
                    && times.contains(query(ex.getRequestURI().getRawQuery()).get("time"))) {
                // Every valid tile request gets the same solid blue 64×64 PNG built in main,
                // whatever its zoom, position or time, whereas a real radar tile service returns
                // imagery that differs by place and time.
                send(ex, 200, tile);
                return;
            }
        } catch (RuntimeException e) {
            // not a tile path: a bad request
        }
        send(ex, 400, new byte[0]);
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
