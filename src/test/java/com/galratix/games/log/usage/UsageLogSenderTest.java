/*
 * Checks usage logs by reading what StubServer recorded on /usage-log, and provides helpers that
 * other tests use. awaitLogs polls the recorded calls, and appId and kind pull fields out of a
 * parsed log. The test sends an init log, an event, two errors and a login success, and expects
 * them back in that order for app id 777.
 */
package com.galratix.games.log.usage;

import static org.junit.Assert.*;

import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.StubServer;

/** Usage logs (init, events, errors, login success) reach the store web API as JSON. */
public class UsageLogSenderTest {

    /** The usage logs received that match, oldest first, once there are at least count (waits up to 20 s). */
    public static List<JsonObject> awaitLogs(int count, Predicate<JsonObject> match) throws InterruptedException {
        // Polls every 100 ms, up to 200 times, so about 20 s in all. Each round rebuilds the list
        // from all recorded calls, so the result holds every match, not only new ones.
        List<JsonObject> logs = new ArrayList<>();
        for (int i = 0; i < 200 && logs.size() < count; i++) {
            Thread.sleep(100);
            logs.clear();
            for (StubServer.Call call : StubServer.calls()) {
                // Only /usage-log bodies are parsed as JSON; any other call becomes null and is
                // skipped.
                JsonObject log = call.path.equals("/usage-log") ? JsonParser.parseString(call.body).getAsJsonObject() : null;
                if (log != null && match.test(log)) {
                    logs.add(log);
                }
            }
        }
        // Fails the test when fewer than count matching logs arrived in time.
        assertTrue(logs.size() >= count);
        return logs;
    }

    public static String appId(JsonObject log) {
        // Returns null when the log has no sdk_info, so a matcher that calls equals on a constant
        // simply rejects that log.
        return log.has("sdk_info") ? log.getAsJsonObject("sdk_info").get("app_id").getAsString() : null;
    }

    public static String kind(JsonObject log, String part) {
        // Reads the kind inside the named part. For example, kind(log, "event") gives INITIALIZE
        // for an init log, or null when the part is absent.
        return log.has(part) ? log.getAsJsonObject(part).get("kind").getAsString() : null;
    }

    @Test
    public void eventsAndErrorsFollowTheInitLog() throws Exception {
        StubServer.start();
        StubServer.reset();
        StoreWebApiEndpoint.setEndpoint(StoreWebApiEndpoint.Endpoint.PRODUCTION);
        // The later logs carry the same app id 777, which is what awaitLogs matches them on.
        UsageLogSender.sendInitLog("uuid-1", "777", "key-1", "1.5.0", "NATIVE", false, "PRODUCTION", true, "Android");
        UsageLogSender.sendEvent(EventKind.LOGOUT, "menu");
        // The four-argument error records the HTTP status and the raw JSON; the two-argument one
        // records only the error number.
        UsageLogSender.sendError(ErrorKind.INITIALIZE, 1104, 503, "{\"code\":\"NG\"}");
        UsageLogSender.sendError(ErrorKind.INITIALIZE, 1201);
        UsageLogSender.sendLoginSuccessEvent("store");
        UsageLogSender.sendEvent(null, "broken"); // only reported, never thrown

        List<JsonObject> logs = awaitLogs(5, log -> "777".equals(appId(log)));
        assertEquals("INITIALIZE", kind(logs.get(0), "event"));
        assertEquals("NATIVE", logs.get(0).getAsJsonObject("sdk_info").get("type").getAsString());
        assertEquals("LOGOUT", kind(logs.get(1), "event"));
        JsonObject withStatus = logs.get(2).getAsJsonObject("error");
        assertEquals("1104", withStatus.get("error_number").getAsString());
        assertEquals("503", withStatus.get("http_status").getAsString());
        assertEquals("{\"code\":\"NG\"}", withStatus.get("raw_json").getAsString());
        assertEquals("1201", logs.get(3).getAsJsonObject("error").get("error_number").getAsString());
        assertEquals("LOGIN_SUCCESS", kind(logs.get(4), "event"));
        assertEquals("store", logs.get(4).getAsJsonObject("sdk_info").get("auth_type").getAsString());
    }
}
