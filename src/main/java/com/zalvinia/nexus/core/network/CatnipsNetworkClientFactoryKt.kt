package com.zalvinia.nexus.core.network

import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response

/**
 * Caps how much of the body is peeked, so large responses are not buffered just to find an error
 * code.
 */
private const val MAX_AUTH_ERROR_BODY_BYTES = 1024L

// An auth refresh is needed on HTTP 401 or when the JSON body carries "code": 401.
internal fun Response.requiresAuthRefresh(): Boolean {
    if (code == 401) return true
    // peekBody leaves the body unread, so callers can still consume it after this check. An event
    // stream is not peeked: that would wait until its first kilobyte has arrived.
    if (body == null || body?.contentType()?.subtype == "event-stream") return false

    val bodyText = runCatching {
        peekBody(MAX_AUTH_ERROR_BODY_BYTES).string()
    }.getOrNull() ?: return false

    // A non-JSON body, a non-object root or a non-integer "code" counts as no refresh.
    return runCatching {
        val payload = catnipsJson.parseToJsonElement(bodyText).jsonObject
        payload["code"]?.jsonPrimitive?.intOrNull == 401
    }.getOrDefault(false)
}

fun CatnipsNetworkConfig.normalizedBaseUrl(): String {
    val trimmed = baseUrl.trim()
    require(trimmed.isNotEmpty()) { "Base URL must not be blank." }
    return if (trimmed.endsWith("/")) trimmed else "$trimmed/"
}
