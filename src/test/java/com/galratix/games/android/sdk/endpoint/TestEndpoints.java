package com.galratix.games.android.sdk.endpoint;

import com.galratix.games.api.mobile.MobileApi;

/** Points the mobile API at another base URL, or at none (the constructor is package-private). */
public final class TestEndpoints {
    public static void mobileApi(String baseUrl) {
        MobileApi.setEndpoint(baseUrl == null ? null : new ApiEndpoint(baseUrl));
    }
}
