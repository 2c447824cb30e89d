package com.galratix.games.android.sdk.endpoint;

/** Lets splash tests point the mobile API at another base URL (package-private constructor). */
public final class TestEndpoints {
    private TestEndpoints() {
    }

    public static ApiEndpoint mobileApi(String baseUrl) {
        return new ApiEndpoint(baseUrl);
    }
}
