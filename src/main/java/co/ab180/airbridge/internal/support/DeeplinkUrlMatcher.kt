/*
 * Decides which kinds of app link a URL is for one appName and optional custom domains, and
 * extracts the embedded deeplink from referrer links. Every public check returns false on null or
 * empty input, parses once with toUri, then ORs private predicates: web hosts are matched exactly
 * against app-prefixed domains or custom domains, while referrer links are recognized only on
 * non-web URIs by their query.
 */
package co.ab180.airbridge.internal.support

import android.net.Uri
import co.ab180.airbridge.core.common.extension.splitQueryParameterValue
import co.ab180.airbridge.core.common.extension.toUri

/**
 * URL patterns:
 * - referrer link: query contains airbridge_referrer (whose app value, if present, must be the app name);
 *   the deeplink is taken from airbridge_deeplink
 * - app domain: myApp.airbridge.io/short-code
 * - deeplink domains: myApp.abr.ge/short-code, myApp.deeplink.page/short-code
 * - short link domains: abr.ge/short-code, s.abr.ge/short-code
 * - custom domain: link.myApp.com/short-code
 */
internal class DeeplinkUrlMatcher(val appName: String, val customDomains: List<String>? = null) {

    /**
     * Returns the decoded airbridge_deeplink value only when airbridge_referrer is also present;
     * any other URI comes back as its full string.
     */
    private fun extractDeeplink(uri: Uri): String? {
        val queryNames = uri.queryParameterKeys()
        return if (queryNames.contains(referrerParam) and queryNames.contains(deeplinkParam)) {
            uri.getQueryParameter(deeplinkParam)
        } else {
            uri.toString()
        }
    }

    /**
     * The referrer value is split into key-value pairs; an app key, if present, must equal
     * appName, while a referrer without an app key matches any app.
     */
    private fun isReferrerForApp(uri: Uri): Boolean {
        if (uri.isWebUrl()) return false
        val queryNames = uri.queryParameterKeys()
        if (!queryNames.contains(referrerParam)) return false
        val referrerValues = uri.splitQueryParameterValue(referrerParam)
        return if (referrerValues.containsKey(appParam)) referrerValues[appParam] == appName else true
    }

    private fun isAppAirbridgeHost(uri: Uri): Boolean {
        if (!uri.isWebUrl()) return false
        return uri.host?.isNotEmpty() == true && uri.host == "$appName.$airbridgeDomain"
    }

    /**
     * A custom domain entry matches when it equals the host itself or when its own parsed host
     * does, so entries work with or without a scheme.
     */
    private fun isDeeplinkHost(uri: Uri): Boolean {
        if (!uri.isWebUrl()) return false
        return uri.host?.isNotEmpty() == true && (uri.host == "$appName.$shortDomain" ||
            uri.host == "$appName.$deeplinkPageDomain" ||
            customDomains?.any { (uri.host == it.toUri().host) or (uri.host == it) } == true)
    }

    fun resolveDeeplink(url: String?): String? {
        // Null or empty input is returned unchanged rather than parsed.
        if (url.isNullOrEmpty()) return url
        return extractDeeplink(url.toUri())
    }

    fun isAirbridgeLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        return isDeeplinkHost(uri) || isAppAirbridgeHost(uri) || isReferrerForApp(uri)
    }

    fun isAppAirbridgeLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        return isAppAirbridgeHost(uri)
    }

    fun isShortLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        if (isDeeplinkHost(uri)) return true
        if (!uri.isWebUrl()) return false
        // Besides the app-specific deeplink hosts, the shared short domain and its s subdomain
        // count, regardless of appName.
        return uri.host?.isNotEmpty() == true && (uri.host == shortDomain || uri.host == shortSubdomain)
    }

    fun isAirbridgeDomainLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        return isDeeplinkHost(uri) || isAppAirbridgeHost(uri)
    }

    fun isDeeplinkLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        return isDeeplinkHost(uri)
    }

    companion object {
        private const val airbridgeDomain = "airbridge.io"
        private const val deeplinkPageDomain = "deeplink.page"
        private const val shortDomain = "abr.ge"
        private const val shortSubdomain = "s.abr.ge"

        // query params
        private const val referrerParam = "airbridge_referrer"
        private const val deeplinkParam = "airbridge_deeplink"
        private const val appParam = "app"
    }

}
