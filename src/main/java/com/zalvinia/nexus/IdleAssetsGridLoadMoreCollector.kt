/*
 * Calls onLoadMore for each emitted index within four of the list's end. With 20 assets, any value
 * of 16 or more triggers it.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset
import kotlinx.coroutines.flow.FlowCollector

private class IdleAssetsGridLoadMoreCollector(
    private val assets: List<UserAsset>,
    private val onLoadMore: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value >= assets.size - 4) onLoadMore()
    }
}
