/*
 * Callback that deletes the asset behind an image block.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.presentation.AssetsViewModel

internal class DeleteImageBlock(private val viewModel: AssetsViewModel) : Function1<RichContentBlock.Image, Unit> {
    override fun invoke(block: RichContentBlock.Image) {
        // A null block id produces an empty list, not a list holding null.
        viewModel.deleteAssets(listOfNotNull(block.id))
    }
}
