// Part of the stand-in for the platform's servers: the mobile API (mobile-api.games.example and its sandbox
// sbx-mobile-api.games.example), answering config get and user check for OAuth-signed requests.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Mobile API endpoints; every call must carry an OAuth 1.0 Authorization header, else 401. */
public final class MobileApiRoutes implements StubServer.Route {

    private static final String HOST = "mobile-api.games.example";
    private static final String SANDBOX_PREFIX = "sbx-";

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        if (call.host == null || !(call.host.equals(HOST) || call.host.equals(SANDBOX_PREFIX + HOST))) {
            return null;
        }
        String prefix = call.host.startsWith(SANDBOX_PREFIX) ? SANDBOX_PREFIX : "";
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || !auth.contains("oauth_signature=")) {
            return reply(401, "NG", 401, "OAuth signature required", null);
        }
        switch (call.path) {
            case "/config/get":
                return configGet(prefix);
            case "/user/check":
                return userCheck(call.param("unique_id"));
            default:
                return null;
        }
    }

    /** The app's site is general (adult is not asked for), with the social API and profile page of the mode. */
    private static StubServer.Reply configGet(String prefix) {
        JsonObject webView = new JsonObject();
        webView.addProperty("profile", "https://" + prefix + "profile.games.example/register");
        JsonObject titles = new JsonObject();
        titles.addProperty("profile", "プロフィール登録");
        JsonObject result = new JsonObject();
        result.addProperty("site", "GENERAL");
        result.addProperty("social_api", "https://" + prefix + "osapi.games.example");
        result.add("web_view", webView);
        result.add("titles", titles);
        return reply(200, "OK", 0, null, result);
    }

    /** Error 2000 while the user has no profile, else the user's id and tokens, derived from the unique id. */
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
