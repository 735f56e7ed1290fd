/*
 * Stand-in for the servers this app and its ad SDKs talk to and that can't be had here (the
 * app's config file host, the subtitle sites, the ad servers). It answers each request with the
 * file at the request's path under the folder it is given, 404 when there is none, and records
 * every request it gets, so what it serves is data that the user or a test wrote.
 *
 * Fennera ad server: an ad request for a unit (/servlet/API/ver2.0/JSON/sNo/UNIT/ADS) is answered
 * with the ads (a JSON array) in fennera/UNIT.json, with {} when there is no such file; a JSON
 * object there (a mediation answer) is served as it is.
 *
 * The subtitle sites and the upload service: see SubtitleSite.
 *
 * Run: java standin.StandInServer <folder> <port>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StandInServer {
    private static final Pattern FENNERA_ADS = Pattern.compile("/servlet/API/ver2.0/JSON/sNo/([^/]+)/ADS");
    private final File folder;
    private final SubtitleSite subtitleSite;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        subtitleSite = new SubtitleSite(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Serving " + args[0] + " on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, each as "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + target + (query != null ? "?" + query : ""));
        File file = new File(folder, target);
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        Matcher fennera = FENNERA_ADS.matcher(target);
        if (fennera.matches()) {
            body = fenneraAds(new File(folder, "fennera/" + fennera.group(1) + ".json"), fennera.group(1));
        }
        byte[] site = subtitleSite.answer(exchange.getRequestMethod(), target,
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes(), getUrl());
        if (site != null) {
            body = site;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    /** The unit's ads wrapped as an ad answer; an object (a mediation answer) as it is; {} for none. */
    private static byte[] fenneraAds(File ads, String unit) throws IOException {
        if (!ads.isFile()) {
            return "{}".getBytes("UTF-8");
        }
        JsonElement written = JsonParser.parseString(new String(Files.readAllBytes(ads.toPath()), "UTF-8"));
        if (written.isJsonObject()) {
            return written.toString().getBytes("UTF-8");
        }
        JsonArray data = written.getAsJsonArray();
        JsonObject client = new JsonObject();
        client.add("data", data);
        client.addProperty("target", unit);
        client.addProperty("length", data.size());
        JsonArray clients = new JsonArray();
        clients.add(client);
        JsonObject answer = new JsonObject();
        answer.add("client", clients);
        return answer.toString().getBytes("UTF-8");
    }
}
