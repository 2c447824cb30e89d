package com.galratix.android.lib.auth

/**
 * Web page option
 */
enum class WebPageOption(override val key: String = "parts", override val value: String) :
    WebOption {
    /**
     * SNS auth
     */
    SNS_AUTH_LINK(value = "snslogin"),

    /**
     * Member registration (regist)
     */
    MEMBER_REGISTRATION_LINK(value = "regist")
}
