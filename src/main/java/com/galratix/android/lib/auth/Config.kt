package com.galratix.android.lib.auth

import androidx.annotation.ColorInt

/**
 * ログインに必要なパラメータや設定値
 * @property redirectUri 認可コードを受け取るリダイレクトURI(スキームはマニフェストのディープリンクと同じ)
 * @property appPackageName resumeログインで起動するアプリのパッケージ名
 * @property resumeLoginClassName resumeログインで起動するActivityのクラス名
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
