package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.Serializable

/**
 * REST APIのレスポンスモデルクラス(一部プロパティの定義なし/ステータスのみ参照用)
 */
@Serializable
data class DMMOpenAPIEmptyResponse(
    override val header: Header
) : DMMOpenAPIResponse()
