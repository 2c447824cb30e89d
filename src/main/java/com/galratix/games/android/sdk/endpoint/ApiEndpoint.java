/*
 * Holds the mobile API base URL, fixed at construction, and a social API base that is set later.
 * The social and makeRequest endpoints are that base plus a fixed path, and both are null until
 * createSocialApiEndpoint has been called.
 */
package com.galratix.games.android.sdk.endpoint;

/**
 * APIのエンドポイント情報です。<br />
 * モバイルAPIのURLは開発モードで決まり、ソーシャルAPIのURLは設定取得APIの結果から作ります。
 */
public class ApiEndpoint {

    private static final String SOCIAL_API_PATH = "/social/rest";
    private static final String MAKE_REQUEST_API_PATH = "/gadgets/makeRequest";

    private final String mobileApiEndpoint;
    private String socialApiBase;

    /**
     * Package-private, so instances come from ApiEndpointRegistry.newInstance.
     */
    ApiEndpoint(String mobileApiEndpoint) {
        this.mobileApiEndpoint = mobileApiEndpoint;
    }

    /** 設定取得APIが返すベースURLからソーシャルAPIのエンドポイントを作ります。 */
    public void createSocialApiEndpoint(String socialApi) {
        this.socialApiBase = socialApi;
    }

    /** ソーシャルAPIのエンドポイント（未作成なら null）を返します。 */
    public String getSocialApiEndpoint() {
        return socialApiBase == null ? null : socialApiBase + SOCIAL_API_PATH;
    }

    /** makeRequest APIのエンドポイント（未作成なら null）を返します。 */
    public String getMakeRequestApiEndpoint() {
        return socialApiBase == null ? null : socialApiBase + MAKE_REQUEST_API_PATH;
    }

    /** モバイルAPIのベースURLを返します。 */
    public String getMobileApiEndpoint() {
        return mobileApiEndpoint;
    }
}
