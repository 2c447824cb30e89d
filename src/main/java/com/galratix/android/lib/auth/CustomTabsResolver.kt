/*
 * Picks a browser that can host a Custom Tabs page. It lists the apps that handle https links,
 * keeps those whose package also offers a Custom Tabs service, and prefers the default browser
 * among them. It returns null when no such browser is found.
 */
package com.galratix.android.lib.auth

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsService

internal object CustomTabsResolver {
    /**
     * CustomTabsに対応したブラウザを探す。既定のブラウザが対応していればそれを返す
     */
    fun findSupportedCustomTabsBrowser(packageManager: PackageManager): ResolveInfo? {
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        // On Android M and later, MATCH_ALL lists every https handler, not only those that can be
        // defaults.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PackageManager.MATCH_ALL else 0
        val services = packageManager.queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0)
            .map { it.serviceInfo.packageName }
        val supported = packageManager.queryIntentActivities(viewIntent, flags)
            .filter { it.activityInfo.packageName in services }
        val defaultPackage = packageManager.resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
        return supported.firstOrNull { it.activityInfo.packageName == defaultPackage } ?: supported.firstOrNull()
    }
}
