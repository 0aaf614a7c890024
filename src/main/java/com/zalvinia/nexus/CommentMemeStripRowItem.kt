/*
 * Renders one 48 dp meme tile for a row index, with 8 dp image padding and only a select action,
 * without delete controls.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class CommentMemeStripRowItem(
    private val items: List<UserAsset>,
    private val onMemeSelected: (UserAsset) -> Unit,
) {
    @Composable
    operator fun invoke(index: Int) {
        val asset = items[index]
        CommentMemeTile(
            asset = asset,
            onSelect =
                remember(onMemeSelected, asset) {
                    CommentMemeSelect(onMemeSelected, asset)
                },
            modifier = Modifier.size(48.dp),
            imagePadding = 8.dp,
        )
    }
}
