// Part of the stand-in for the platform's servers: the page view server (pv.games.example) that
// DmmGamesPageView reports to after login.
package stubs.server;

import com.google.gson.JsonObject;

/** Answers GET /pv?app_id=..&user_id=.. on the page view host, echoing both ids. */
public final class PageViewRoutes implements StubServer.Route {

    private static final String HOST = "pv.games.example";

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        if (call.host == null || !call.host.startsWith(HOST) || !"/pv".equals(call.path)) {
            return null;
        }
        String appId = call.param("app_id");
        String userId = call.param("user_id");
        JsonObject json = new JsonObject();
        if (appId == null || appId.isEmpty() || userId == null || userId.isEmpty()) {
            json.addProperty("error", "app_id and user_id are required");
            return StubServer.Reply.json(400, json.toString());
        }
        json.addProperty("app_id", appId);
        json.addProperty("user_id", userId);
        return StubServer.Reply.json(200, json.toString());
    }
}
