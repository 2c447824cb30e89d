package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * 設定取得APIのレスポンスです。result の JSON:
 * {"site":"GENERAL","social_api":"https://...","web_view":{"profile":"https://..."},"titles":{"profile":"..."}}
 */
public class ConfigGet extends MobileApiModel<ConfigGet.Entry> {

    /** サイト種別 */
    public enum Site {
        GENERAL,
        ADULT
    }

    /** WebViewで開くページのURL */
    public static class WebView {

        @SerializedName("profile")
        private String profile;

        /** @return プロフィール登録ページのURL */
        public String getProfile() {
            return profile;
        }
    }

    /** 画面タイトル */
    public static class Titles {

        @SerializedName("profile")
        private String profile;

        /** @return プロフィール登録画面のタイトル */
        public String getProfile() {
            return profile;
        }
    }

    /** 設定情報 */
    public static class Entry {

        @SerializedName("site")
        private Site site;

        @SerializedName("social_api")
        private String socialApi;

        @SerializedName("web_view")
        private WebView webView;

        @SerializedName("titles")
        private Titles titles;

        /** @return サイト種別 */
        public Site getSite() {
            return site;
        }

        /** @return ソーシャルAPIのベースURL */
        public String getSocialApi() {
            return socialApi;
        }

        /** @return WebViewのURL */
        public WebView getWebView() {
            return webView;
        }

        /** @return 画面タイトル */
        public Titles getTitles() {
            return titles;
        }
    }
}
