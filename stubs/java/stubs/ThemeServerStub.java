/*
 * Stand-in for the theme server (host theme.example.com, see common.UrlConstants), reached through
 * StubProxy. Answers are computed from the request's query and stubs/data/theme_server.json:
 *
 * GET /api/pkginfo?pkg=&vc=&lang=&sdk=  -> {"pkg": launcher package, "label": its name, "url": its
 *     download address}: the first launcher of the data whose minSdk <= sdk, its label in lang
 *     (else "en"), the url naming the launcher and the asking package. 400 without pkg or sdk.
 * GET /api/list?type=101|102&...        -> {"len": n, "err": 0, "data": [{"id", "n", "k", "t", "d"}]}:
 *     the type's items of the data; "t" (new until, yyyy-MM-dd) is today plus the item's newDays,
 *     "d" its download address. An unknown type gets {"len": 0, "err": 1}.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public final class ThemeServerStub {
    public static final String HOST = "theme.example.com";

    private ThemeServerStub() {
    }

    /** Starts StubProxy if needed and answers for HOST. */
    public static void start() throws IOException {
        StubProxy.start();
        StubProxy.register(HOST, ThemeServerStub::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubProxy.parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JsonObject data = readData();
        if (path.equals("/api/pkginfo")) {
            packageInfo(exchange, query, data);
        } else if (path.equals("/api/list")) {
            StubProxy.send(exchange, 200, catalog(query.get("type"), data).toString());
        } else {
            StubProxy.send(exchange, 404, "{}");
        }
    }

    private static void packageInfo(HttpExchange exchange, Map<String, String> query, JsonObject data)
            throws IOException {
        if (query.get("pkg") == null || query.get("sdk") == null) {
            StubProxy.send(exchange, 400, "{}");
            return;
        }
        int sdk = Integer.parseInt(query.get("sdk"));
        for (JsonElement element : data.getAsJsonArray("launchers")) {
            JsonObject launcher = element.getAsJsonObject();
            if (launcher.get("minSdk").getAsInt() <= sdk) {
                JsonObject labels = launcher.getAsJsonObject("label");
                String lang = query.get("lang");
                JsonElement label = labels.has(lang) ? labels.get(lang) : labels.get("en");
                String pkg = launcher.get("pkg").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("pkg", pkg);
                answer.addProperty("label", label.getAsString());
                answer.addProperty("url", data.get("download").getAsString() + pkg + "?ref=" + query.get("pkg"));
                StubProxy.send(exchange, 200, answer.toString());
                return;
            }
        }
        StubProxy.send(exchange, 404, "{}");
    }

    private static JsonObject catalog(String type, JsonObject data) {
        JsonObject answer = new JsonObject();
        JsonObject lists = data.getAsJsonObject("catalog");
        if (type == null || !lists.has(type)) {
            answer.addProperty("len", 0);
            answer.addProperty("err", 1);
            return answer;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JsonArray items = new JsonArray();
        for (JsonElement element : lists.getAsJsonArray(type)) {
            JsonObject source = element.getAsJsonObject();
            Calendar until = Calendar.getInstance();
            until.add(Calendar.DAY_OF_MONTH, source.get("newDays").getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", source.get("id"));
            item.add("n", source.get("n"));
            item.add("k", source.get("k"));
            item.addProperty("t", format.format(until.getTime()));
            item.addProperty("d", data.get("download").getAsString() + source.get("k").getAsString());
            items.add(item);
        }
        answer.addProperty("len", items.size());
        answer.addProperty("err", 0);
        answer.add("data", items);
        return answer;
    }

    private static JsonObject readData() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                ThemeServerStub.class.getResourceAsStream("/theme_server.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
