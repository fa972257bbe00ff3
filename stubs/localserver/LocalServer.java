// Stand-in for the app's servers (statistics, A/B config, attribution, resource and material lists,
// resource files, aging): one small local HTTP server, not the services. It answers from the data
// folder stubs/localserver/data and records every request it gets.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * A request for /a/b?k=v is answered with the first regular file of data/a/b/v, data/a/b/v.json,
 * data/a/b, data/a/b.json (one try per query value); a missing file gives 404. In .json and .txt
 * files the text {server} is replaced by this server's "host:port", so lists can name the files
 * beside them. A face-aging request (POST /aging/face) is answered with an image made from the one
 * it sends.
 */
public final class LocalServer {
    /** One request as received. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Recorded(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Recorded> requests = new ArrayList<>();

    private LocalServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Serves dataDir on port, for both 127.0.0.1 and ::1 (the names "localhost" may resolve to). */
    public static LocalServer start(int port, File dataDir) throws IOException {
        HttpServer http = bind(port);
        LocalServer local = new LocalServer(http, dataDir);
        http.createContext("/", local::handle);
        http.start();
        return local;
    }

    /** Another run on this machine may hold the port for a while: tries for up to a minute. */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(port), 0);
            } catch (java.net.BindException busy) {
                if (attempt == 120) throw busy;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String hostPort() {
        return "localhost:" + server.getAddress().getPort();
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits until a request that matches has arrived; null on timeout. */
    public synchronized Recorded await(Predicate<Recorded> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Recorded r : requests) {
                if (match.test(r)) return r;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Recorded(exchange.getRequestMethod(), path, query, headers, body));
            notifyAll();
        }

        byte[] aged = path.equals("/aging/face") ? agingAnswer(body) : null;
        File file = aged == null ? find(path, query) : null;
        byte[] answer;
        int status;
        if (aged != null) {
            status = 200;
            answer = aged;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (file == null) {
            status = 404;
            answer = ("no file for " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            answer = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".json") || name.endsWith(".txt")) {
                answer = new String(answer, StandardCharsets.UTF_8).replace("{server}", hostPort())
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json" : "application/octet-stream");
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? answer.length - 1 : Math.min(Integer.parseInt(bounds[1]), answer.length - 1);
            if (from <= to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + answer.length);
                answer = java.util.Arrays.copyOfRange(answer, from, to + 1);
                status = 206;
            }
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private File find(String path, String query) {
        File base = new File(dataDir, path);
        List<File> candidates = new ArrayList<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String value = pair.substring(pair.indexOf('=') + 1);
                if (!value.isEmpty() && !value.contains("/") && !value.contains("..")) {
                    candidates.add(new File(base, value));
                    candidates.add(new File(base, value + ".json"));
                }
            }
        }
        candidates.add(base);
        candidates.add(new File(base.getPath() + ".json"));
        for (File f : candidates) {
            if (f.isFile() && f.toPath().normalize().startsWith(dataDir.toPath().normalize())) return f;
        }
        return null;
    }

    /**
     * The aging service's answer to {"Image": base64 JPEG, "AgeInfos": [{"Age", "FaceRect": {"X",
     * "Y", "Width", "Height"}}]}: the picture with each face rect toned sepia, the more the older
     * its age (full at 80), as {"Response": {"ResultImage": base64 JPEG, "RequestId"}}. Null when
     * the body holds no picture that can be read.
     */
    private static byte[] agingAnswer(String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            byte[] image = Base64.getMimeDecoder().decode(request.get("Image").getAsString());
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) return null;
            BufferedImage aged = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
            aged.getGraphics().drawImage(picture, 0, 0, null);
            JsonArray faces = request.has("AgeInfos") ? request.getAsJsonArray("AgeInfos") : new JsonArray();
            for (JsonElement face : faces) {
                JsonObject rect = face.getAsJsonObject().getAsJsonObject("FaceRect");
                // The age only sets how strong the tint is, from none at age 0 to full at 80 and
                // above (age 40 gives 0.5). The face is not redrawn to look older, as an aging
                // service's result would be.
                float strength = Math.min(1f, face.getAsJsonObject().get("Age").getAsInt() / 80f);
                int left = Math.max(0, rect.get("X").getAsInt());
                int top = Math.max(0, rect.get("Y").getAsInt());
                int right = Math.min(aged.getWidth(), left + rect.get("Width").getAsInt());
                int bottom = Math.min(aged.getHeight(), top + rect.get("Height").getAsInt());
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int rgb = aged.getRGB(x, y);
                        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                        int gray = (r * 299 + g * 587 + b * 114) / 1000;
                        r += (int) ((Math.min(255, gray * 107 / 100) - r) * strength);
                        g += (int) ((gray * 74 / 100 - g) * strength);
                        b += (int) ((gray * 43 / 100 - b) * strength);
                        aged.setRGB(x, y, (r << 16) | (g << 8) | b);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(aged, "jpg", out);
            JsonObject response = new JsonObject();
            response.addProperty("ResultImage", Base64.getEncoder().encodeToString(out.toByteArray()));
            response.addProperty("RequestId", "aging-" + System.nanoTime());
            JsonObject answer = new JsonObject();
            answer.add("Response", response);
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
