/*
 * Sends JSON POST requests to the account server and wraps the reply. post writes the body and
 * reads the status and the response or error stream into an Answer. It lets IOException reach the
 * caller, and the services report that as a network interrupt. Answer.parse yields a typed
 * response only for status 200 with a readable body, while toHttpError turns any reply into an
 * HttpError. jsonOf and clientAuthorization build the bodies and Basic credentials the services
 * send.
 */
package com.galratix.android.lib.auth.api

import android.util.Base64
import com.galratix.android.lib.auth.Config
import com.galratix.android.lib.auth.api.constant.HttpMediaType
import com.galratix.android.lib.auth.api.constant.HttpMethod
import com.galratix.android.lib.auth.api.json.DMMOpenAPIEmptyResponse
import com.galratix.android.lib.auth.api.json.DMMOpenAPIResponse
import com.galratix.android.lib.auth.model.HttpError
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * アカウントサーバーのAPI
 */
internal object AccountsApi {
    const val BASE_URL = "https://accounts.service.example"
    const val TOKEN_URL = "$BASE_URL/api/token"
    const val REVOKE_URL = "$BASE_URL/api/token/revoke"
    const val SESSION_URL = "$BASE_URL/api/session"
    /** WebのセッションIDを持つCookie名 */
    const val SESSION_COOKIE = "login_session_id"

    /** TokenRequestの種別はgrant_typeとして書く */
    val json = Json {
        // A TokenRequest subtype is encoded with a grant_type field naming its type.
        classDiscriminator = "grant_type"
        ignoreUnknownKeys = true
    }

    /**
     * Each pair becomes a string field, so jsonOf("token" to "t") gives {"token":"t"}. If a key
     * repeats, the last pair wins.
     */
    fun jsonOf(vararg pairs: Pair<String, String>): String =
        JsonObject(pairs.associate { it.first to JsonPrimitive(it.second) }).toString()

    fun clientAuthorization(config: Config): String =
        "Basic " + Base64.encodeToString("${config.clientId}:${config.clientSecret}".toByteArray(), Base64.NO_WRAP)

    class Answer(val status: Int, val body: String) {
        /** 成功(200)なら本文を読んだもの、それ以外はnull */
        fun <T : DMMOpenAPIResponse> parse(serializer: KSerializer<T>): T? =
            if (status == HttpURLConnection.HTTP_OK) runCatching { json.decodeFromString(serializer, body) }.getOrNull() else null

        fun toHttpError(): HttpError {
            val header = runCatching { json.decodeFromString(DMMOpenAPIEmptyResponse.serializer(), body).header }.getOrNull()
            return HttpError(status, header?.resultCode, header?.errorMessage ?: body)
        }
    }

    /** JSONをPOSTする */
    @Throws(IOException::class)
    fun post(url: String, body: String, authorization: String? = null): Answer {
        val method = HttpMethod.POST
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method.name
            connection.doOutput = method.doOutput
            connection.doInput = method.doInput
            connection.setRequestProperty("Content-Type", HttpMediaType.JSON.code)
            connection.setRequestProperty("Accept", HttpMediaType.JSON.code)
            authorization?.let { connection.setRequestProperty("Authorization", it) }
            connection.outputStream.use { it.write(body.toByteArray()) }
            val status = connection.responseCode
            // Status 400 and above reads the error stream, which may be null, and then the body is
            // empty.
            val stream = if (status < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            return Answer(status, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
        } finally {
            connection.disconnect()
        }
    }
}
