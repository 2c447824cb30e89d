/*
 * Fetches the store maintenance status with a GET to /maintenance under the store base URL. The
 * whole body is parsed into MaintenanceInfoModel, which holds both the maintenance block and any
 * error block.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * ゲームストアのメンテナンス情報を取得します。
 */
public class MaintenanceInfoApi {

    private static final String API_ENDPOINT = "/maintenance";
    private static final Gson GSON = new Gson();

    public static class Response extends DmmGamesHttp.Response {

        private MaintenanceInfoModel model;

        public MaintenanceInfoModel get() {
            return model;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // The body is read once and not kept. A parse failure is caught by DmmGamesHttp and
            // returned through getError, leaving model null.
            model = GSON.fromJson(responseBody.string(), MaintenanceInfoModel.class);
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        public Request() {
            super(Response.class);
        }

        @Override
        protected String getUrl() {
            return StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected Map<String, String> getHeaders() {
            return null;
        }
    }
}
