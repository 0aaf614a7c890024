/*
 * A picked gallery item, either local by URI or remote by asset; its key is the URI string or the
 * asset id.
 */
package com.zalvinia.nexus

import android.net.Uri
import com.zalvinia.nexus.assets.domain.model.UserAsset

sealed interface GalleryPickedEntry {
    val key: String

    data class Local(
        val uri: Uri
    ) : GalleryPickedEntry {
        override val key: String get() = uri.toString()
    }

    data class Remote(
        val asset: UserAsset
    ) : GalleryPickedEntry {
        override val key: String get() = asset.assetId
    }
}
