/*
 * Declares the JSON shapes of the account server's replies. Every response has a header with a
 * result status, result code and optional error message. The token and session replies add a body
 * holding the access token or the session ID, and AccountsApi.Answer decodes them.
 */
package com.galratix.android.lib.auth.api.json

import com.galratix.android.lib.auth.model.SessionID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * REST APIのレスポンスモデルの基底クラス
 */
@Serializable
abstract class DMMOpenAPIResponse {
    abstract val header: Header
}

/**
 * レスポンスの処理結果
 */
@Serializable
data class Header(
    @SerialName("result_status") val resultStatus: Int,
    @SerialName("result_code") val resultCode: String,
    @SerialName("error_message") val errorMessage: String? = null,
)

/** アクセストークン発行のレスポンス */
@Serializable
internal data class TokenResponse(
    override val header: Header,
    val body: Body,
) : DMMOpenAPIResponse() {
    @Serializable
    data class Body(@SerialName("access_token") val accessToken: String)
}

/** セッション取得のレスポンス */
@Serializable
internal data class SessionResponse(
    override val header: Header,
    val body: SessionID,
) : DMMOpenAPIResponse()
