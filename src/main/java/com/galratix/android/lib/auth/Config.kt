package com.galratix.android.lib.auth

import androidx.annotation.ColorInt

/**
 * ログインに必要な設定値
 * @property redirectUri 認可コードを受け取るURI(マニフェストのディープリンク)
 * @property sessionSharing trueならCustomTabsまたはブラウザでログインする
 */
data class Config @JvmOverloads constructor(
    val clientId: String,
    val clientSecret: String,
    val redirectUri: String,
    val appPackageName: String,
    val resumeLoginClassName: String,
    val sessionSharing: Boolean = false,
    val colorStyle: ColorStyle? = null,
)

/**
 * タイトルバーの色
 */
data class ColorStyle(
    @ColorInt val day: Int,
    @ColorInt val night: Int,
    @ColorInt val dayIcon: Int,
    @ColorInt val nightIcon: Int,
)
