package com.galratix.games.android.sdk.basement.error;

import android.content.Context;

/**
 * SDKのエラーコードのインタフェースです。
 */
public interface DmmGamesSdkErrorCodeInterface {

    /** 数値のエラーコードを返します。 */
    int getErrorCode();

    /** 利用者に見せるエラー文言を返します。 */
    String getErrorString(Context context);
}
