package com.galratix.android.lib.auth.model

/**
 * サーバーがエラーで答えたときの内容
 * @property errorCode レスポンスヘッダーのエラーコード(読めた場合)
 * @property message エラーメッセージ、読めなければレスポンス本文
 */
data class HttpError(
    val status: Int,
    val errorCode: String?,
    val message: String,
)
