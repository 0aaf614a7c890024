/*
 * Copies a generation prompt payload to the system clipboard and reads it back. write puts the
 * prompt text and a JSON copy of the whole payload into one clip item, with the JSON in an intent
 * extra. read accepts only clips whose description lists the custom MIME type, then decodes that
 * extra with the same Json instance. refsFromAsset copies a UserAsset's reference assets into
 * payload refs field by field.
 */
package com.zalvinia.nexus

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.zalvinia.nexus.assets.domain.model.GenerationRefAsset
import com.zalvinia.nexus.assets.domain.model.UserAsset
import kotlinx.serialization.json.Json

/**
 * Clipboard payload for a generation prompt.
 *
 * The prompt is put in as plain text so it pastes into any app; the full payload is stored as JSON
 * in an intent extra, marked with an app-private MIME type.
 */
object GenerationPromptClipboard {
    private const val CUSTOM_MIME = "application/vnd.catnips.generation-prompt"
    private const val INTENT_EXTRA = "payload"

    /**
     * Extra keys in the stored JSON are skipped instead of making decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun write(context: Context, payload: GenerationPromptPayload) {
        // If the service is not a ClipboardManager, nothing is copied.
        val manager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val encoded = json.encodeToString(GenerationPromptPayload.serializer(), payload)
        val item = ClipData.Item(payload.prompt, null, Intent().putExtra(INTENT_EXTRA, encoded), null)
        val description = ClipDescription(
            "catnips-generation-prompt",
            arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN, CUSTOM_MIME),
        )
        manager.setPrimaryClip(ClipData(description, item))
    }

    fun read(context: Context): GenerationPromptPayload? {
        val manager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = manager.primaryClip ?: return null
        // Clips that lack the custom type return null before the item is read.
        if (!clip.description.hasMimeType(CUSTOM_MIME)) return null
        val payloadJson = clip.getItemAt(0)?.intent?.getStringExtra(INTENT_EXTRA) ?: return null
        // Malformed JSON gives null instead of throwing.
        return runCatching {
            json.decodeFromString(GenerationPromptPayload.serializer(), payloadJson)
        }.getOrNull()
    }

    fun refsFromAsset(asset: UserAsset): List<GenerationPromptRefAsset> =
        asset.generationReferenceAssets.map { ref: GenerationRefAsset ->
            GenerationPromptRefAsset(
                assetId = ref.assetId,
                assetType = ref.assetType,
                assetUrl = ref.assetUrl,
                mimeType = ref.mimeType,
            )
        }
}
