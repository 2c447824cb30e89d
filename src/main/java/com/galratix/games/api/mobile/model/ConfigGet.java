/*
 * Maps the config reply. The code and error fields come from MobileApiModel, and result becomes an
 * Entry holding the site kind, the social API address, and a web view URL and title per page. Gson
 * fills the private fields by their serialized names, and there are no setters.
 */
package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * 設定取得APIのレスポンスです。result の JSON:
 * {"site":"GENERAL","social_api":"https://...","web_view":{"profile":"https://..."},"titles":{"profile":"..."}}
 */
public class ConfigGet extends MobileApiModel<ConfigGet.Entry> {

    /**
     * Matched by constant name, so renaming GENERAL or ADULT changes which JSON strings are
     * accepted.
     */
    public enum Site {
        GENERAL,
        ADULT
    }

    public static class WebView {

        @SerializedName("profile")
        private String profile;

        public String getProfile() {
            return profile;
        }
    }

    public static class Titles {

        @SerializedName("profile")
        private String profile;

        public String getProfile() {
            return profile;
        }
    }

    public static class Entry {

        @SerializedName("site")
        private Site site;

        @SerializedName("social_api")
        private String socialApi;

        @SerializedName("web_view")
        private WebView webView;

        @SerializedName("titles")
        private Titles titles;

        public Site getSite() {
            return site;
        }

        public String getSocialApi() {
            return socialApi;
        }

        public WebView getWebView() {
            return webView;
        }

        public Titles getTitles() {
            return titles;
        }
    }
}
