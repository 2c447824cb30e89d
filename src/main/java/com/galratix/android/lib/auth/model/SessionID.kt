package com.galratix.android.lib.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * アクセストークンから得たWebのセッションID
 */
@Serializable
data class SessionID(
    @SerialName("session_id") val value: String,
)
