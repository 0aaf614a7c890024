/*
 * JSON body for batch deletion, listing ids under the asset_ids key.
 */
package com.zalvinia.nexus.assets.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteUserAssetsRequest(
    @SerialName("asset_ids")
    val assetIds: List<String>,
)
