package com.galratix.games.android.webview;

/**
 * WebView のページから通知されたユーザーIDを受け取るコールバックです。
 */
public interface DmmGamesSetUserIdCallback {
    /** ページがユーザーIDを通知したときに呼ばれます。 */
    void onSetUserId(String userId);
}
