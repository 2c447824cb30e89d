// Stand-in for the page view server (pv.games.example) that DmmGamesPageView reports to after login.
package stubs.server;

/** Answers GET /pv?app_id=..&user_id=..; 400 without both ids. */
public final class PageViewRoutes implements StubServer.Route {

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        if (call.host == null || !call.host.startsWith("pv.games.example") || !"/pv".equals(call.path)) {
            return null;
        }
        String appId = call.param("app_id");
        String userId = call.param("user_id");
        if (appId == null || appId.isEmpty() || userId == null || userId.isEmpty()) {
            return StubServer.Reply.json(400, "{\"error\":\"app_id and user_id are required\"}");
        }
        return StubServer.Reply.json(200, "{\"status\":\"ok\"}");
    }
}
