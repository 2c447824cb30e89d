/*
 * Defines the two login kinds and builds the login page URL from them. generateUrl picks the
 * general or adult host and appends client_id and redirect_uri from ConfigService plus
 * response_type=code. It then adds the registration-link option for REGISTER and the dark-mode
 * option when night mode is on, and isNightMode derives that flag from the device's UI mode.
 */
package com.galratix.android.lib.auth

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import com.galratix.android.lib.auth.service.ConfigService
import java.io.Serializable

/**
 * ログイン処理種別
 */
enum class AuthenticationType {
    /** 会員登録 */
    REGISTER,
    LOGIN,
}

/** AuthActivityへ渡すログイン要求 */
internal data class AuthenticationRequest(
    val authenticationType: AuthenticationType,
    val isGeneral: Boolean,
) : Serializable

private const val LOGIN_URL_GENERAL = "https://accounts.service.example/app/login"
private const val LOGIN_URL_ADULT = "https://accounts.service-adult.example/app/login"

/** ログイン画面のURL */
fun generateUrl(authType: AuthenticationType, isGeneral: Boolean, isNightMode: Boolean): String {
    val config = ConfigService.getConfig()
    val builder = Uri.parse(if (isGeneral) LOGIN_URL_GENERAL else LOGIN_URL_ADULT).buildUpon()
        .appendQueryParameter("client_id", config.clientId)
        .appendQueryParameter("redirect_uri", config.redirectUri)
        .appendQueryParameter("response_type", "code")
    // For LOGIN with night mode off the list is empty, so the URL ends after response_type=code.
    // For REGISTER in night mode both options are appended, registration link first.
    listOfNotNull<WebOption>(
        WebPageOption.MEMBER_REGISTRATION_LINK.takeIf { authType == AuthenticationType.REGISTER },
        WebPageOptionInternal.DARK_MODE.takeIf { isNightMode },
    ).forEach { builder.appendQueryParameter(it.key, it.value) }
    return builder.build().toString()
}

/** 端末がダークモードか */
fun isNightMode(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
