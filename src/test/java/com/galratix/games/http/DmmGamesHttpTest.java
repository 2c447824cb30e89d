/*
 * Runs bare GET requests through DmmGamesHttp and checks where each failure lands on the response.
 * An unreachable host gives status 0 and an IOException as the network error. A 404 still has its
 * body parsed into the model. A body that fails to parse gives no network error but a non-null
 * error.
 */
package com.galratix.games.http;

import static org.junit.Assert.*;

import com.galratix.games.api.store.StoreWebApiErrorModel;
import com.galratix.games.gson.Gson;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import stubs.server.StubServer;

/** The error branches of DmmGamesHttp: network error, non-2xx status, parse error. */
public class DmmGamesHttpTest {

    /**
     * Parses the body as StoreWebApiErrorModel with the project's Gson wrapper. A throw from parse
     * shows up as the response's error, as the last check shows.
     */
    public static class Reply extends DmmGamesHttp.Response {
        StoreWebApiErrorModel model;

        @Override
        protected void parse(ResponseBody body) throws Throwable {
            model = new Gson().fromJson(body.string(), StoreWebApiErrorModel.class);
        }
    }

    /**
     * Builds an anonymous GET request for url, runs it on a single-thread executor and waits up to
     * 20 s for the response.
     */
    private static Reply get(String url) throws Exception {
        return new DmmGamesHttp.Request<Reply>(Reply.class) {
            @Override
            protected String getUrl() {
                return url;
            }

            @Override
            protected Method getHttpMethod() {
                return Method.GET;
            }
        }.execute(Executors.newSingleThreadExecutor()).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void errorsAreKeptOnTheResponse() throws Exception {
        StubServer.start();
        Reply offline = get("https://no-such-host.games.invalid/");
        assertEquals(0, offline.getHttpStatus());
        assertTrue(offline.getNetworkError() instanceof IOException);
        assertNull(offline.getError());

        Reply missing = get("https://api.store.games.example/no-such-endpoint");
        assertEquals(404, missing.getHttpStatus());
        assertEquals(404, missing.model.getError().getCode());

        // The page view stand-in's 400 carries "error" as a string, not the model's object.
        Reply unparsable = get("https://pv.games.example/pv");
        assertNull(unparsable.getNetworkError());
        assertNotNull(unparsable.getError());
    }
}
