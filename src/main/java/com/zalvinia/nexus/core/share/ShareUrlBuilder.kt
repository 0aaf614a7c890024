/*
 * Builds share URLs for posts, profiles, templates and relays under the base URL picked by the
 * config's environment, and percent-encodes each id. Relay links also carry the current user's id
 * as a query parameter.
 */
package com.zalvinia.nexus.core.share

class ShareUrlBuilder(
    private val config: ShareUrlConfig,
    private val currentUserIdProvider: () -> String = { "" },
) {
    private fun getBaseUrl(): String {
        val base = when (config.environment) {
            ShareEnvironment.Ppe -> config.ppeBaseUrl
            ShareEnvironment.Staging -> config.stagingBaseUrl
        }
        // All trailing slashes are trimmed, so a base ending in "/" still gives exactly one slash
        // before "share".
        return base.trimEnd('/')
    }

    fun post(gameId: String): String {
        val encodedGameId = gameId.urlEncode()
        return "${getBaseUrl()}/share/post/$encodedGameId"
    }

    fun profile(userId: String): String {
        val encodedUserId = userId.urlEncode()
        return "${getBaseUrl()}/share/profile/$encodedUserId"
    }

    fun template(templateId: String): String {
        val encodedTemplateId = templateId.urlEncode()
        return "${getBaseUrl()}/share/template/$encodedTemplateId"
    }

    fun relay(relayId: String?): String {
        // A null, empty or blank relay id drops the id segment.
        val basePath = if (!relayId.isNullOrBlank()) {
            "${getBaseUrl()}/share/relay/${relayId.urlEncode()}"
        } else {
            "${getBaseUrl()}/share/relay"
        }
        val userId = currentUserIdProvider()
        return "$basePath?from-user-id=${userId.urlEncode()}"
    }
}
