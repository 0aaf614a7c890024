/*
 * Pairs a URL string with an optional title, which may be null.
 */
package com.zalvinia.nexus

data class WebPageTarget(val url: String, val title: String?)
