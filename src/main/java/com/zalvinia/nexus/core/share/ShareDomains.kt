package com.zalvinia.nexus.core.share

/** Base URLs used for share links per environment. */
object ShareDomains {
    /**
     * Each constant pairs with one ShareEnvironment entry.
     */
    const val PpeBaseUrl = "https://app.ppe-share.example"
    const val StagingBaseUrl = "https://web-staging.share.example"
}
