/*
 * Pairs a kind string with an id string in one serializable value, both required since neither has
 * a default.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavReport(val kind: String, val id: String)
