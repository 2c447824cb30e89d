/*
 * Sends store web API requests through a single-thread executor to StubServer, then checks both
 * what the server recorded and how the answers parse. Before each test the server's calls are
 * cleared and the endpoint is reset to PRODUCTION. Within a test, flags such as TERMS_TO_AGREE and
 * UNREGISTERED_USER change the answers of the steps after them.
 */
package com.galratix.games.api.store;

import static org.junit.Assert.*;

import com.galratix.games.api.store.terms.GetTermsApi;
import com.galratix.games.api.store.terms.GetTermsResponseModel;
import com.galratix.games.api.store.terms.ReAgreementApi;
import com.galratix.games.api.store.terms.ReAgreementRequestModel;
import com.galratix.games.api.store.user.ProfileAutoRegisterApi;
import com.galratix.games.http.DmmGamesHttp;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** Store web API requests reach the stand-in with AbstractStoreWebApi's headers and parse its answers. */
public class StoreWebApiTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        StoreWebApiEndpoint.setEndpoint(StoreWebApiEndpoint.Endpoint.PRODUCTION);
    }

    private static <T extends DmmGamesHttp.Response> T run(DmmGamesHttp.Request<T> request) throws Exception {
        // Runs the request on a new single-thread executor and blocks for up to 20 s; past that
        // the get throws a TimeoutException.
        return request.execute(Executors.newSingleThreadExecutor()).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void updateInfoTermsAndReAgreement() throws Exception {
        GetUpdateInfo.Response update = run(new GetUpdateInfo.Request("100001"));
        assertEquals("https://api.store.games.example/freeapp/100001/download", update.get().getBody().getDownloadUrl());

        // With TERMS_TO_AGREE set, the terms request returns two documents. It is sent with
        // site=adult for the true argument, the open id header, and the token as a Bearer
        // Authorization header.
        StubServer.set(StubServer.TERMS_TO_AGREE, true);
        List<GetTermsResponseModel.Document> documents = run(new GetTermsApi.Request(true, "open-1", "tok-1")).get().getDocuments();
        assertEquals(2, documents.size());
        assertTrue(documents.get(0).isAgreementRequired());
        StubServer.Call get = StubServer.lastCall("/document-agreement/get");
        assertEquals("adult", get.param("site"));
        assertEquals("open-1", get.header("open-id"));
        assertEquals("Bearer tok-1", get.header("Authorization"));

        ReAgreementRequestModel agreed = new ReAgreementRequestModel();
        // Every returned id is added, so the confirm body lists 1 and 2. The request carries the
        // app id header and a key of 64 hex digits.
        documents.forEach(document -> agreed.addReAgreementDocumentId(document.getId()));
        assertEquals("{\"ids\":[1,2]}", run(new ReAgreementApi.Request(agreed, "open-1", "tok-1")).getRawBody());
        StubServer.Call post = StubServer.lastCall("/document-agreement/confirm");
        assertEquals("YOUR_APP_ID", post.header("STORE-API-AUTH-ID"));
        assertTrue(post.header("STORE-API-AUTH-KEY").matches("[0-9a-f]{64}"));
        // Once agreed, asking again with false returns no documents.
        assertTrue(run(new GetTermsApi.Request(false, "open-1", "tok-1")).get().getDocuments().isEmpty());
    }

    @Test
    public void maintenanceAndProfileAutoRegister() throws Exception {
        StubServer.set(StubServer.MAINTENANCE, true);
        assertTrue(run(new MaintenanceInfoApi.Request()).get().getMaintenance().isMaintenance());

        // With UNREGISTERED_USER set, auto-register without a token gets a model error code of
        // 401. With a token it gets status 200, and the server's flag is cleared.
        StubServer.set(StubServer.UNREGISTERED_USER, true);
        ProfileAutoRegisterApi.Response denied = run(new ProfileAutoRegisterApi.Request("open-1", null));
        assertEquals(401, denied.getResponseModel().getError().getCode());
        ProfileAutoRegisterApi.Response registered = run(new ProfileAutoRegisterApi.Request("open-1", "tok-1"));
        assertEquals(200, registered.getHttpStatus());
        assertFalse(StubServer.is(StubServer.UNREGISTERED_USER));
    }
}
