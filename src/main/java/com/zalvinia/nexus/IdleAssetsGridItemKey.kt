/*
 * Builds a grid item key by fetching the asset at the index and passing both the index and the
 * asset to key.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

private class IdleAssetsGridItemKey(
    val key: (Int, UserAsset) -> Any,
    val assets: List<UserAsset>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, assets[index])
}
