package com.zalvinia.nexus

import kotlinx.serialization.Serializable

/**
 * editMore defaults to false, so routes built or decoded without it behave as false.
 */
@Serializable
data class NavRemix(val token: String, val editMore: Boolean = false)
