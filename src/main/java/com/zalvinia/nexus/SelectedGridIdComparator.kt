/*
 * Orders assets by the position of their ids in the selected-id list, read at compare time.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class SelectedGridIdComparator(
    val selectedGridIds: MutableState<List<String>>,
) : Comparator<UserAsset> {
    override fun compare(
        a: UserAsset,
        b: UserAsset,
    ): Int {
        val ai = selectedGridIds.value.indexOf(a.assetId)
        val bi = selectedGridIds.value.indexOf(b.assetId)
        // An unselected id gets -1 and sorts first.
        return compareValues(ai, bi)
    }
}
