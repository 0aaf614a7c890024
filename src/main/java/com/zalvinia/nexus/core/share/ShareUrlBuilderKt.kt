/*
 * Form-encodes a string as UTF-8, then turns each "+" into %20, so encoded spaces suit URL paths.
 */
@file:JvmName("ShareUrlBuilderKt")

package com.zalvinia.nexus.core.share

import java.net.URLEncoder

fun String.urlEncode(): String =
    URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")
