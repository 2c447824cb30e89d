package com.galratix.games.android.sdk.basement.error;

import android.content.Context;

/**
 * SDKのエラーコードのインタフェースです。
 */
public interface DmmGamesSdkErrorCodeInterface {

    /** @return 数値のエラーコード */
    int getErrorCode();

    /**
     * 利用者に見せるエラー文言を返します。
     *
     * @param context コンテキスト
     * @return エラー文言
     */
    String getErrorString(Context context);
}
