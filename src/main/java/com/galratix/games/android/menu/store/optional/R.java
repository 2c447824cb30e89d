package com.galratix.games.android.menu.store.optional;

public final class R {
    private R() {
    }

    /**
     * 色を定義してあるクラスです。
     */
    public static final class color {
        private color() {
        }

        /** 黒色 */
        public static final int black = 0x7f050022;
        /** 暗い灰色 */
        public static final int darkGray = 0x7f050056;
        /** 白色 */
        public static final int white = 0x7f0502a0;
        /** 明るい灰色 */
        public static final int lightGray = 0x7f050088;
        /** ボタン通常時 */
        public static final int buttonNormal = 0x7f050042;
        /** ボタン押下時 */
        public static final int buttonPressed = 0x7f050043;
        /** プログレスバー */
        public static final int progressBar = 0x7f050273;
        /** プログレスバーの背景 */
        public static final int progressBarBackground = 0x7f050274;
    }

    /**
     * ドローアブルを定義してあるクラスです。
     */
    public static final class drawable {
        private drawable() {
        }

        /** プログレスバーの背景 */
        public static final int bg_progress_bar = 0x7f07005f;
        /** ボタンの背景 */
        public static final int bg_web_view_button = 0x7f070060;
        /** タイトルバーの背景 */
        public static final int bg_web_view_title_bar = 0x7f070061;
        /** 閉じるアイコン */
        public static final int ic_menu_close_clear_cancel = 0x7f070097;
    }

    /**
     * id を定義しているクラスです。
     */
    public static final class id {
        private id() {
        }

        /** Close ボタン */
        public static final int btn_close = 0x7f080061;
        /** WebView で使用するタイトルレイアウトコンテナ */
        public static final int title_holder = 0x7f0801c0;
        /** タイトルバー全体レイアウト */
        public static final int title_layout = 0x7f0801c1;
        /** プログレスバー */
        public static final int title_progress = 0x7f0801c2;
        /** WebView のタイトル表示枠 */
        public static final int txt_title = 0x7f0801d1;
        /** WebView ページ */
        public static final int web_view = 0x7f0801f1;
        /** 再読み込みボタン */
        public static final int web_view_error_button_reload = 0x7f0801f2;
        /** エラーメッセージ */
        public static final int web_view_error_message = 0x7f0801f3;
        /** WebView のエラーページ */
        public static final int web_view_error_page = 0x7f0801f4;
        /** エラータイトル */
        public static final int web_view_error_title = 0x7f0801f5;
    }

    /**
     * レイアウトを定義しているクラスです。
     */
    public static final class layout {
        private layout() {
        }

        /** WebView ページのレイアウト */
        public static final int activity_webview = 0x7f0b0021;
        /** WebView タイムアウト時のレイアウト */
        public static final int activity_webview_timeout = 0x7f0b0022;
    }

    /**
     * 文字列を定義しているクラスです。
     */
    public static final class string {
        private string() {
        }

        /** このゲームにコミュニティが存在しない時のメッセージ */
        public static final int dmm_games_no_community_this_game = 0x7f10003e;
        /** サンドボックス環境でのアップデート画面に関するお知らせ */
        public static final int dmm_games_open_update_sandbox_notice = 0x7f10003f;
        /** WebView のエラー発生時に出力される再読み込みボタンの文字列 */
        public static final int web_view_error_button_reload = 0x7f1000fd;
        /** WebView のエラー発生時に出力される接続タイムアウトメッセージ */
        public static final int web_view_error_message_timeout = 0x7f1000fe;
        /** WebView のエラーページのタイトル文字列 */
        public static final int web_view_error_title_timeout = 0x7f1000ff;
    }

    /**
     * スタイルを定義しているクラスです。
     */
    public static final class style {
        private style() {
        }

        /** SimpleAlertDialog */
        public static final int Theme_SimpleAlertDialog = 0x7f110266;
    }
}
