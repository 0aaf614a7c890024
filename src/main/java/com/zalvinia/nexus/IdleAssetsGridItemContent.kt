package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

/** Content type for a grid item: none is set, the item is only looked up. */
private class IdleAssetsGridItemContent(
    val assets: List<UserAsset>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still throws for an index outside assets.
        assets[index]
        return null
    }
}
