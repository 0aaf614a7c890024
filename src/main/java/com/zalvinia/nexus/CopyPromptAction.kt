/*
 * Callback that writes an asset's trimmed generation prompt, plus reference assets taken from that
 * asset, to the clipboard, shows a short confirmation toast, then clears the shared copy-target
 * id.
 */
package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings

private class CopyPromptAction(
    private val context: Context,
    private val asset: UserAsset,
    private val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A missing prompt becomes an empty string, so a payload is still written.
        val prompt = asset.generationPrompt?.trim().orEmpty()
        GenerationPromptClipboard.write(
            context,
            GenerationPromptPayload(
                prompt = prompt,
                referenceAssets = GenerationPromptClipboard.refsFromAsset(asset),
            ),
        )
        Toast.makeText(context, AppStrings.Game.promptCopied.get(context), Toast.LENGTH_SHORT).show()
        copyForId.value = null
    }
}
