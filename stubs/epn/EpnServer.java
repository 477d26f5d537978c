// Stand-in for the ePN affiliate JSON API, which can't be reached here. It answers the actions
// that JsonEPN sends from the small catalogue in data.json, and serves picture.png for every offer.
package epn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EpnServer {
    private static final Path DIR = Paths.get("stubs", "epn");
    private static final int TOP_SIZE = 20;

    private final JSONObject data;
    private final String base;

    private EpnServer(JSONObject data, String base) {
        this.data = data;
        this.base = base;
    }

    /** Starts the server on a free loopback port and returns the API address. */
    public static String start() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        final EpnServer server = new EpnServer(data, base);
        http.createContext("/json", exchange -> {
            try {
                server.api(exchange);
            } catch (JSONException e) {
                send(exchange, 400, "application/json", "{\"error\": \"Bad request\"}".getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/picture.png", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("picture.png"))));
        http.start();
        return base + "/json";
    }

    private void api(HttpExchange exchange) throws IOException, JSONException {
        JSONObject requests = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("requests");
        JSONObject results = new JSONObject();
        for (Iterator<String> names = requests.keys(); names.hasNext(); ) {
            String name = names.next();
            results.put(name, answer(requests.getJSONObject(name)));
        }
        send(exchange, 200, "application/json", new JSONObject().put("results", results).toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        double rate = "RUB".equals(request.optString("currency")) ? data.getDouble("rub_rate") : 1;
        String currency = rate == 1 ? "USD" : "RUB";
        List<JSONObject> offers = new ArrayList<>();
        JSONArray all = data.getJSONArray("offers");
        for (int i = 0; i < all.length(); i++) {
            offers.add(offer(all.getJSONObject(i), rate, currency));
        }
        switch (request.optString("action")) {
            case "list_categories":
                return new JSONObject().put("categories", data.getJSONArray("categories"));
            case "top_monthly":
                offers.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("sales")).reversed());
                return page(offers.subList(0, Math.min(TOP_SIZE, offers.size())), 0, TOP_SIZE);
            case "search":
                return search(offers, request);
            case "offer_info":
                for (JSONObject o : offers) {
                    if (o.getString("id").equals(request.optString("id"))) {
                        return new JSONObject().put("offer", o);
                    }
                }
                return new JSONObject().put("error", "Offer not found");
            default:
                return new JSONObject().put("error", "Unknown action");
        }
    }

    private JSONObject search(List<JSONObject> offers, JSONObject request) throws JSONException {
        String category = request.optString("category", null);
        String query = request.optString("query", "").toLowerCase(Locale.ROOT);
        double min = request.optDouble("price_min", Double.NEGATIVE_INFINITY);
        double max = request.optDouble("price_max", Double.POSITIVE_INFINITY);
        offers.removeIf(o -> (category != null && !category.equals(o.optString("category")))
                || !o.optString("name").toLowerCase(Locale.ROOT).contains(query)
                || o.optDouble("price") < min || o.optDouble("price") > max);
        String orderBy = request.optString("order_by", null);
        if (orderBy != null) {
            Comparator<JSONObject> order = Comparator.comparingDouble(o -> o.optDouble(orderBy));
            offers.sort("desc".equals(request.optString("order_direction")) ? order.reversed() : order);
        }
        return page(offers, request.optInt("offset", 0), request.optInt("limit", 30));
    }

    private static JSONObject page(List<JSONObject> offers, int offset, int limit) throws JSONException {
        int from = Math.min(offset, offers.size());
        return new JSONObject().put("offers", new JSONArray(offers.subList(from, Math.min(from + limit, offers.size()))))
                .put("total_found", offers.size());
    }

    /** An offer as the API gives it, priced in the currency asked for. */
    private JSONObject offer(JSONObject o, double rate, String currency) throws JSONException {
        String picture = base + "/picture.png";
        return new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
                .put("price", Math.round(o.getDouble("price") * rate * 100) / 100.0).put("currency", currency)
                .put("product_id", o.getString("id")).put("description", o.getString("description"))
                .put("picture", picture).put("all_images", new JSONArray().put(picture))
                .put("commission_rate", 5).put("url", base + "/go/" + o.getString("id"))
                .put("category", o.getString("category")).put("sales", o.getInt("sales"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
