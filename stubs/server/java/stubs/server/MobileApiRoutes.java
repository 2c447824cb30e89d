// Stand-in for the mobile API (mobile-api.games.example and its sandbox sbx-mobile-api.games.example).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Config get and user check; every call must carry an OAuth 1.0 Authorization header, else 401. During
 * maintenance the front answers every call with its maintenance page.
 */
public final class MobileApiRoutes implements StubServer.Route {

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        String host = String.valueOf(call.host);
        if (!host.matches("(sbx-)?mobile-api\\.games\\.example")) {
            return null;
        }
        if (StubServer.is(StubServer.MAINTENANCE)) {
            return StubServer.Reply.html(200, "<html><body>メンテナンス中です</body></html>");
        }
        String prefix = host.startsWith("sbx-") ? "sbx-" : "";
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || !auth.contains("oauth_signature=")) {
            return reply(401, "NG", 401, "OAuth signature required", null);
        }
        switch (call.path) {
            case "/config/get":
                return configGet(prefix, auth.contains("oauth_consumer_key=\"adult-"));
            case "/user/check":
                return userCheck(call.param("unique_id"));
            default:
                return null;
        }
    }

    /** The app's site (apps whose consumer key starts with "adult-" are adult ones), social API and profile page. */
    private static StubServer.Reply configGet(String prefix, boolean adult) {
        JsonObject webView = new JsonObject();
        webView.addProperty("profile", "https://" + prefix + "profile.games.example/register");
        JsonObject titles = new JsonObject();
        titles.addProperty("profile", "プロフィール登録");
        JsonObject result = new JsonObject();
        result.addProperty("site", adult ? "ADULT" : "GENERAL");
        result.addProperty("social_api", "https://" + prefix + "osapi.games.example");
        result.add("web_view", webView);
        result.add("titles", titles);
        return reply(200, "OK", 0, null, result);
    }

    /** Error 2000 while the user has no profile, else the user's id and tokens, made from the unique id. */
    private static StubServer.Reply userCheck(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            return reply(400, "NG", 1000, "unique_id is required", null);
        }
        if (StubServer.is(StubServer.UNREGISTERED_USER)) {
            return reply(200, "NG", 2000, "unregistered user", null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("user_id", Long.toString(uniqueId.hashCode() & 0xffffffffL));
        result.addProperty("security_token", "st-" + uniqueId);
        result.addProperty("oauth_token", "token-" + uniqueId);
        result.addProperty("oauth_token_secret", "secret-" + uniqueId);
        return reply(200, "OK", 0, null, result);
    }

    private static StubServer.Reply reply(int status, String code, int errorNumber, String message, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("error_number", errorNumber);
        json.addProperty("error_message", message);
        json.add("result", result);
        return StubServer.Reply.json(status, json.toString());
    }
}
