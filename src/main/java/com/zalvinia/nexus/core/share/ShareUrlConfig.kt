/*
 * Holds the share environment plus staging and ppe base URLs.
 */
package com.zalvinia.nexus.core.share

data class ShareUrlConfig(
    val environment: ShareEnvironment,
    val stagingBaseUrl: String = "https://share-staging.example",
    val ppeBaseUrl: String = "https://app.example",
)
