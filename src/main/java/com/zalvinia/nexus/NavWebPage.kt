/*
 * Serializable pair of a URL and an optional title; a title left out of the encoded data decodes
 * to null.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavWebPage(
    val url: String,
    val title: String? = null
)
