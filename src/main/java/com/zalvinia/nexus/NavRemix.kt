package com.zalvinia.nexus

import kotlinx.serialization.Serializable

/**
 * editMore defaults to false, so routes built or decoded without it behave as false. pictureToken,
 * when given, keys a picture in the overlay arg store that the editor starts with.
 */
@Serializable
data class NavRemix(val token: String, val editMore: Boolean = false, val pictureToken: String? = null)
