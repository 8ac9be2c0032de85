/*
 * Stand-in for the links server (http://www.links.examplestudio.example/api/link), which can't be
 * had here. It answers a POSTed {"package": ..., "lang": ...} with the first three apps of
 * stubs/linksserver/apps.json other than the caller's package, as title1/link1 ... title3/link3,
 * each title in the request's language where the catalogue has it, else English. start() points
 * the JVM's HTTP proxy at it, so the app's own URL reaches it unchanged.
 */
package linksserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LinksServer {

    private final HttpServer server;

    private LinksServer(final String catalogue) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/link", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    byte[] body = answer(request, new JSONObject(catalogue).getJSONArray("apps")).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    private static JSONObject answer(JSONObject request, JSONArray apps) throws JSONException {
        // "lang" is a locale such as en_US
        String language = request.getString("lang").split("[_-]")[0];
        JSONObject answer = new JSONObject();
        int slot = 0;
        for (int i = 0; i < apps.length() && slot < 3; i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("package").equals(request.getString("package"))) {
                continue;
            }
            JSONObject titles = app.getJSONObject("titles");
            slot++;
            answer.put("title" + slot, titles.optString(language, titles.getString("en")));
            answer.put("link" + slot, app.getString("package"));
        }
        return answer;
    }

    /**
     * Starts on a free port of this machine and points http.proxyHost/http.proxyPort at it.
     */
    public static LinksServer start() throws IOException {
        LinksServer links = new LinksServer(
                new String(Files.readAllBytes(Paths.get("stubs/linksserver/apps.json")), StandardCharsets.UTF_8));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(links.server.getAddress().getPort()));
        return links;
    }

    /**
     * The proxy setting stays, so later requests find the server down.
     */
    public void stop() {
        server.stop(0);
    }
}
