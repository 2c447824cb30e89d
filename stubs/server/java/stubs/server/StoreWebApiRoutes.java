// Part of the stand-in for the platform's servers: the games store web API (api.store.games.example and its
// staging/development hosts), answering update info, terms, maintenance, usage log and profile auto-register.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
    /** The app id and key the SDK signs its POST bodies with. */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final byte[] APP_KEY = "YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8);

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
            return updateInfo(call, update.group(1));
        }
        switch (call.method + " " + call.path) {
            case "GET /maintenance":
                return maintenance();
            case "POST /usage-log":
                return json(call.body) ? StubServer.Reply.json(200, "{\"status\":\"accepted\"}") : error(400, "not JSON");
            case "GET /document-agreement/get":
                return loggedIn(call) ? terms(call.param("site")) : error(401, "login required");
            case "POST /document-agreement/confirm":
                return loggedIn(call) ? confirm(call) : error(401, "login required");
            case "POST /user/profile/auto-register":
                return loggedIn(call) ? autoRegister(call) : error(401, "login required");
            default:
                return null;
        }
    }

    private static StubServer.Reply updateInfo(StubServer.Call call, String appId) {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", appId);
        body.addProperty("app_title", "Game " + appId);
        body.addProperty("download_url", "https://" + call.host + "/freeapp/" + appId + "/download");
        body.addProperty("app_version_name", "1.0.0");
        body.addProperty("app_version_code", "1");
        JsonObject json = new JsonObject();
        json.addProperty("status", "ok");
        json.add("body", body);
        return StubServer.Reply.json(200, json.toString());
    }

    private static StubServer.Reply maintenance() {
        boolean on = StubServer.is(StubServer.MAINTENANCE);
        JsonObject maintenance = new JsonObject();
        maintenance.addProperty("is_maintenance", on);
        if (on) {
            maintenance.addProperty("title", "メンテナンス中");
            maintenance.addProperty("message", "ただいまメンテナンス中です。");
        }
        JsonObject json = new JsonObject();
        json.add("maintenance", maintenance);
        return StubServer.Reply.json(200, json.toString());
    }

    /** The documents waiting for the user's agreement, for the site asked ("general" or "adult"). */
    private static StubServer.Reply terms(String site) {
        JsonArray documents = new JsonArray();
        if (StubServer.is(StubServer.TERMS_TO_AGREE)) {
            String[] titles = {"利用規約", "プライバシーポリシー"};
            for (int i = 0; i < titles.length; i++) {
                JsonObject document = new JsonObject();
                document.addProperty("id", i + 1);
                document.addProperty("title", titles[i] + " (" + site + ")");
                document.addProperty("content", "<p>" + titles[i] + "が改定されました。</p>");
                document.addProperty("agreement_required", true);
                documents.add(document);
            }
        }
        JsonObject json = new JsonObject();
        json.add("documents", documents);
        return StubServer.Reply.json(200, json.toString());
    }

    /** Records the agreement (nothing is left to agree) and echoes the ids. */
    private static StubServer.Reply confirm(StubServer.Call call) {
        JsonElement ids = JsonParser.parseString(call.body).getAsJsonObject().get("ids");
        StubServer.set(StubServer.TERMS_TO_AGREE, false);
        JsonObject json = new JsonObject();
        json.add("ids", ids);
        return StubServer.Reply.json(200, json.toString());
    }

    /** Registers the user's profile, so the user check finds the user from now on. */
    private static StubServer.Reply autoRegister(StubServer.Call call) {
        StubServer.set(StubServer.UNREGISTERED_USER, false);
        JsonObject json = new JsonObject();
        json.addProperty("status", "ok");
        json.addProperty("open_id", call.header("open-id"));
        return StubServer.Reply.json(200, json.toString());
    }

    private static boolean loggedIn(StubServer.Call call) {
        String auth = call.header("Authorization");
        return call.header("open-id") != null && auth != null && auth.startsWith("Bearer ") && auth.length() > 7;
    }

    private static boolean json(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean signed(StubServer.Call call) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_KEY, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(call.body.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return APP_ID.equals(call.header("STORE-API-AUTH-ID")) && hex.toString().equals(call.header("STORE-API-AUTH-KEY"));
    }

    private static StubServer.Reply error(int status, String reason) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("reason", reason);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return StubServer.Reply.json(status, json.toString());
    }
}
