// Part of the stand-in for the platform's servers: the accounts (sign-in) server of the account library.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /api/token (grant_type authorization_code, client in Basic auth), /api/token/revoke and /api/session
 * on the accounts hosts. Answers carry {"header": {...}, "body": {...}}.
 */
public final class AccountsRoutes implements StubServer.Route {

    /** Tokens issued and not revoked. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        if (call.host == null || !call.host.startsWith("accounts.service") || !"POST".equals(call.method)
                || !call.path.matches("/api/(token|token/revoke|session)")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        JsonObject body = new JsonObject();
        if (call.path.equals("/api/session")) {
            if (!TOKENS.contains(text(request, "access_token"))) {
                return reply(401, "invalid_token", "the access token is unknown or revoked", null);
            }
            body.addProperty("session_id", "sess-" + UUID.randomUUID());
            return reply(200, "OK", null, body);
        }
        String client = clientId(call);
        if (client == null) {
            return reply(401, "invalid_client", "client authentication is required", null);
        }
        if (call.path.endsWith("/revoke")) {
            // As in RFC 7009, an unknown token is answered like a revoked one.
            TOKENS.remove(text(request, "token"));
            return reply(200, "OK", null, null);
        }
        String code = text(request, "code");
        if (!"authorization_code".equals(text(request, "grant_type")) || code.isEmpty()
                || text(request, "redirect_uri").isEmpty()) {
            return reply(400, "invalid_grant", "an authorization_code grant with code and redirect_uri is required", null);
        }
        String token = "at-" + code + "-" + UUID.randomUUID();
        TOKENS.add(token);
        body.addProperty("access_token", token);
        body.addProperty("token_type", "Bearer");
        body.addProperty("client_id", client);
        return reply(200, "OK", null, body);
    }

    /** The client id from a Basic authorization of a non-empty id and secret, else null. */
    private static String clientId(StubServer.Call call) {
        String authorization = call.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
                .split(":", 2);
        return pair.length == 2 && !pair[0].isEmpty() && !pair[1].isEmpty() ? pair[0] : null;
    }

    /** The string member, or "" when absent. */
    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static StubServer.Reply reply(int status, String code, String message, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("result_status", status);
        header.addProperty("result_code", code);
        if (message != null) {
            header.addProperty("error_message", message);
        }
        JsonObject json = new JsonObject();
        json.add("header", header);
        if (body != null) {
            json.add("body", body);
        }
        return StubServer.Reply.json(status, json.toString());
    }
}
