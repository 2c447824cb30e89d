// Part of the stand-in for the platform's servers: the accounts (sign-in) server that the account library
// calls to issue an access token from an authorization code, revoke it, and turn it into a web session.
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
 * POST /api/token (grant_type authorization_code, client in Basic auth), POST /api/token/revoke, POST
 * /api/session on the accounts hosts. Answers carry {"header": {...}, "body": {...}}.
 */
public final class AccountsRoutes implements StubServer.Route {

    /** Access tokens issued and not revoked, as the server holds them. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Override
    public StubServer.Reply answer(StubServer.Call call) {
        if (call.host == null || !call.host.startsWith("accounts.service") || !"POST".equals(call.method)) {
            return null;
        }
        switch (call.path) {
            case "/api/token":
                return token(call);
            case "/api/token/revoke":
                return revoke(call);
            case "/api/session":
                return session(call);
            default:
                return null;
        }
    }

    private static StubServer.Reply token(StubServer.Call call) {
        String client = clientId(call);
        if (client == null) {
            return error(401, "invalid_client", "client authentication is required");
        }
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        if (!"authorization_code".equals(text(request, "grant_type"))) {
            return error(400, "unsupported_grant_type", "grant_type must be authorization_code");
        }
        String code = text(request, "code");
        String redirectUri = text(request, "redirect_uri");
        if (code == null || code.isEmpty() || redirectUri == null || redirectUri.isEmpty()) {
            return error(400, "invalid_grant", "code and redirect_uri are required");
        }
        String token = "at-" + code + "-" + UUID.randomUUID();
        TOKENS.add(token);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token);
        body.addProperty("token_type", "Bearer");
        body.addProperty("client_id", client);
        return ok(body);
    }

    private static StubServer.Reply revoke(StubServer.Call call) {
        if (clientId(call) == null) {
            return error(401, "invalid_client", "client authentication is required");
        }
        // As in RFC 7009, an unknown token is answered like a revoked one.
        TOKENS.remove(text(JsonParser.parseString(call.body).getAsJsonObject(), "token"));
        return ok(null);
    }

    private static StubServer.Reply session(StubServer.Call call) {
        String token = text(JsonParser.parseString(call.body).getAsJsonObject(), "access_token");
        if (token == null || !TOKENS.contains(token)) {
            return error(401, "invalid_token", "the access token is unknown or revoked");
        }
        JsonObject body = new JsonObject();
        body.addProperty("session_id", "sess-" + UUID.randomUUID());
        return ok(body);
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

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static StubServer.Reply ok(JsonObject body) {
        JsonObject json = new JsonObject();
        json.add("header", header(200, "OK", null));
        if (body != null) {
            json.add("body", body);
        }
        return StubServer.Reply.json(200, json.toString());
    }

    private static StubServer.Reply error(int status, String code, String message) {
        JsonObject json = new JsonObject();
        json.add("header", header(status, code, message));
        return StubServer.Reply.json(status, json.toString());
    }

    private static JsonObject header(int status, String code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("result_status", status);
        header.addProperty("result_code", code);
        if (message != null) {
            header.addProperty("error_message", message);
        }
        return header;
    }
}
