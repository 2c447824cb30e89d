/*
 * Models token request bodies as one sealed hierarchy with a subclass per grant, so
 * kotlinx.serialization can encode any of them polymorphically, using each subclass's serial name
 * as the discriminator value.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only serialization through the TokenRequest serializer writes the discriminator; a subclass
 * serialized through its own serializer is written without it.
 */
@Serializable
internal sealed class TokenRequest {
  /**
   * Neither loginId nor email is required, so a value may carry either, both or neither.
   */
  @Serializable
  @SerialName("password")
  data class Password(
    @SerialName("login_id") val loginId: String?,
    val email: String?,
    val password: String,
    val scope: String?,
  ) : TokenRequest()

  @Serializable
  @SerialName("client_credential")
  data class ClientCredential(
    val scope: String?,
  ) : TokenRequest()

  @Serializable
  @SerialName("refresh_token")
  data class RefreshToken(
    @SerialName("refresh_token") val refreshToken: String,
    val scope: String?,
  ) : TokenRequest()

  /**
   * This grant and ExchangeToken carry no scope field.
   */
  @Serializable
  @SerialName("authorization_code")
  data class AuthorizationCode(
    val code: String,
    @SerialName("redirect_uri") val redirectUri: String,
  ) : TokenRequest()

  @Serializable
  @SerialName("one_time_code")
  data class OneTimeCode(
    @SerialName("one_time_code") val oneTimeCode: String,
    val scope: String?,
  ) : TokenRequest()

  @Serializable
  @SerialName("administrator")
  data class Administrator(
    @SerialName("user_id") val userId: String,
    val scope: String?,
  ) : TokenRequest()

  @Serializable
  @SerialName("exchange_token")
  data class ExchangeToken(
    @SerialName("access_token") val accessToken: String,
  ) : TokenRequest()
}
