// Stand-in for the games store web API (api.store.games.example and its staging/development hosts).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Store web API endpoints; POST bodies must carry the HMAC pair, user endpoints the open-id and Bearer token. */
public final class StoreWebApiRoutes implements StubServer.Route {

    private static final List<String> HOSTS = Arrays.asList("api.store.games.example", "api.stg-store.games.example",
            "api-2.stg-store.games.example", "api.dev-store.games.example");
    private static final Pattern UPDATE_INFO = Pattern.compile("/freeapp/([^/]+)/update-info");

    @Override
    public StubServer.Reply answer(StubServer.Call call) throws Exception {
        if (!HOSTS.contains(call.host)) {
            return null;
        }
        if ("POST".equals(call.method) && !signed(call)) {
            return error(401, "bad signature");
        }
        Matcher update = UPDATE_INFO.matcher(call.path);
        if (update.matches() && "GET".equals(call.method)) {
            String url = "https://" + call.host + "/freeapp/" + update.group(1) + "/download";
            return ok("{\"status\":\"ok\",\"body\":{\"app_id\":\"" + update.group(1) + "\",\"download_url\":\"" + url + "\"}}");
        }
        boolean loggedIn = call.header("open-id") != null && String.valueOf(call.header("Authorization")).matches("Bearer .+");
        switch (call.method + " " + call.path) {
            case "GET /maintenance":
                return maintenance();
            case "POST /usage-log":
                return isJsonObject(call.body) ? ok("{\"status\":\"accepted\"}") : error(400, "not JSON");
            case "GET /document-agreement/get":
                return loggedIn ? terms(call.param("site")) : error(401, "login required");
            case "POST /document-agreement/confirm":
                if (!loggedIn) return error(401, "login required");
                StubServer.set(StubServer.TERMS_TO_AGREE, false);
                return ok("{\"ids\":" + JsonParser.parseString(call.body).getAsJsonObject().get("ids") + "}");
            case "POST /user/profile/auto-register":
                if (!loggedIn) return error(401, "login required");
                StubServer.set(StubServer.UNREGISTERED_USER, false); // the user check finds the user from now on
                return ok("{\"status\":\"ok\"}");
            default:
                return null;
        }
    }

    private static StubServer.Reply maintenance() {
        JsonObject maintenance = new JsonObject();
        maintenance.addProperty("is_maintenance", StubServer.is(StubServer.MAINTENANCE));
        if (StubServer.is(StubServer.MAINTENANCE)) {
            maintenance.addProperty("title", "メンテナンス中");
            maintenance.addProperty("message", "ただいまメンテナンス中です。");
        }
        JsonObject json = new JsonObject();
        json.add("maintenance", maintenance);
        return ok(json.toString());
    }

    /** The documents waiting for the user's agreement, for the site asked ("general" or "adult"). */
    private static StubServer.Reply terms(String site) {
        JsonArray documents = new JsonArray();
        String[] titles = StubServer.is(StubServer.TERMS_TO_AGREE) ? new String[] {"利用規約", "プライバシーポリシー"} : new String[0];
        for (int i = 0; i < titles.length; i++) {
            JsonObject document = new JsonObject();
            document.addProperty("id", i + 1);
            document.addProperty("title", titles[i] + " (" + site + ")");
            document.addProperty("content", "<p>" + titles[i] + "が改定されました。</p>");
            document.addProperty("agreement_required", true);
            documents.add(document);
        }
        JsonObject json = new JsonObject();
        json.add("documents", documents);
        return ok(json.toString());
    }

    private static boolean isJsonObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The SDK signs its POST bodies with app id YOUR_APP_ID and key YOUR_APP_KEY. */
    private static boolean signed(StubServer.Call call) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(call.body.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "YOUR_APP_ID".equals(call.header("STORE-API-AUTH-ID")) && hex.toString().equals(call.header("STORE-API-AUTH-KEY"));
    }

    private static StubServer.Reply ok(String json) {
        return StubServer.Reply.json(200, json);
    }

    private static StubServer.Reply error(int status, String reason) {
        return StubServer.Reply.json(status, "{\"error\":{\"code\":" + status + ",\"reason\":\"" + reason + "\"}}");
    }
}
