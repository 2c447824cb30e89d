package com.galratix.games.android.sdk.endpoint;

/**
 * APIのエンドポイント情報です。<br />
 * モバイルAPIのURLは開発モードで決まり、ソーシャルAPIのURLは設定取得APIの結果から作ります。
 */
public class ApiEndpoint {

    /** ソーシャルAPI（REST）のパス */
    private static final String SOCIAL_API_PATH = "/social/rest";

    /** makeRequest APIのパス */
    private static final String MAKE_REQUEST_API_PATH = "/gadgets/makeRequest";

    private final String mobileApiEndpoint;
    private String socialApiBase;

    ApiEndpoint(String mobileApiEndpoint) {
        this.mobileApiEndpoint = mobileApiEndpoint;
    }

    /**
     * ソーシャルAPIのエンドポイントを作ります。
     *
     * @param socialApi 設定取得APIが返すソーシャルAPIのベースURL
     */
    public void createSocialApiEndpoint(String socialApi) {
        this.socialApiBase = socialApi;
    }

    /** @return ソーシャルAPIのエンドポイント。未作成の場合は null */
    public String getSocialApiEndpoint() {
        return socialApiBase == null ? null : socialApiBase + SOCIAL_API_PATH;
    }

    /** @return makeRequest APIのエンドポイント。未作成の場合は null */
    public String getMakeRequestApiEndpoint() {
        return socialApiBase == null ? null : socialApiBase + MAKE_REQUEST_API_PATH;
    }

    /** @return モバイルAPIのベースURL */
    public String getMobileApiEndpoint() {
        return mobileApiEndpoint;
    }
}
