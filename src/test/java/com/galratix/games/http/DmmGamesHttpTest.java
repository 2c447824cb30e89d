package com.galratix.games.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratix.games.api.store.StoreWebApiErrorModel;
import com.galratix.games.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import stubs.server.StubServer;

/** The error branches of DmmGamesHttp: network error, non-2xx status, parse error. */
public class DmmGamesHttpTest {

    private static final Gson GSON = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class ErrorReply extends DmmGamesHttp.Response {
        StoreWebApiErrorModel model;

        @Override
        protected void parse(ResponseBody body) throws Throwable {
            model = GSON.fromJson(body.string(), StoreWebApiErrorModel.class);
        }
    }

    public static class ArrayReply extends DmmGamesHttp.Response {
        @Override
        protected void parse(ResponseBody body) throws Throwable {
            GSON.fromJson(body.string(), StoreWebApiErrorModel.Error[].class);
        }
    }

    static class Get<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Request<T> {
        private final String url;

        Get(Class<T> clazz, String url) {
            super(clazz);
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
    }

    private <T extends DmmGamesHttp.Response> T run(Class<T> clazz, String url) throws Exception {
        return new Get<>(clazz, url).execute(executor).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void errorsAreKeptOnTheResponse() throws Exception {
        ErrorReply offline = run(ErrorReply.class, "https://no-such-host.games.invalid/");
        assertEquals(0, offline.getHttpStatus());
        assertTrue(offline.getNetworkError() instanceof IOException);
        assertNull(offline.getError());

        ErrorReply missing = run(ErrorReply.class, "https://api.store.games.example/no-such-endpoint");
        assertEquals(404, missing.getHttpStatus());
        assertEquals(404, missing.model.getError().getCode());

        ArrayReply unparsable = run(ArrayReply.class, "https://api.store.games.example/freeapp/7/update-info");
        assertNull(unparsable.getNetworkError());
        assertNotNull(unparsable.getError());
    }
}
