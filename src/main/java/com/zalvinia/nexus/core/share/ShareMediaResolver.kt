package com.zalvinia.nexus.core.share

/**
 * Resolves a media URI to a local URI that can be attached. [PassThrough] returns it unchanged.
 */
interface ShareMediaResolver {
    suspend fun resolveLocalUri(uri: String): String

    companion object {
        val PassThrough: ShareMediaResolver = object : ShareMediaResolver {
            // Returns the input uri unchanged, so a remote uri stays remote.
            override suspend fun resolveLocalUri(uri: String): String = uri
        }
    }
}
