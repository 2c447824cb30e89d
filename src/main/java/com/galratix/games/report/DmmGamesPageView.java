/*
 * Reports a page view for an app and user. sendPv builds a URL with app_id and user_id query
 * parameters, logs it, and gives a Request for it to the shared executor. Request supplies only
 * that URL and GET to the DmmGamesHttp base, and Response ignores the body.
 */
package com.galratix.games.report;

import android.net.Uri;

import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * ページビューを送信するクラスです。
 */
public final class DmmGamesPageView {

    private static final String PAGE_VIEW_URL = "https://pv.games.example/pv";

    /**
     * One daemon worker thread is shared by every page view, so the work handed to it runs one
     * task at a time. The daemon flag keeps the thread from holding the process open.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DmmGamesPageView");
        thread.setDaemon(true);
        return thread;
    });

    private DmmGamesPageView() {
    }

    /** ページビューを非同期で送信します。失敗しても例外は投げません。 */
    public static void sendPv(String appId, String userId) {
        try {
            String url = Uri.parse(PAGE_VIEW_URL).buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("user_id", userId)
                    .build().toString();
            Log.debug().println("Send page view : " + url);
            new Request(url).execute(executor);
        } catch (Throwable t) {
            t.printStackTrace(Log.err());
        }
    }

    /** 本文を使わないレスポンスです。 */
    public static class Response extends DmmGamesHttp.Response {

        @Override
        protected void parse(ResponseBody body) {
        }
    }

    static class Request extends DmmGamesHttp.Request<Response> {

        private final String url;

        Request(String url) {
            super(Response.class);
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
}
