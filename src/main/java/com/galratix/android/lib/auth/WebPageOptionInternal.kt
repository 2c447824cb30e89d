/*
 * Web option whose DARK_MODE entry pairs key "parts" with value "darkmode".
 */
package com.galratix.android.lib.auth

enum class WebPageOptionInternal(override val key: String = "parts", override val value: String) :
  WebOption {
  /**
   * Dark mode
   */
  DARK_MODE(value = "darkmode")
}
