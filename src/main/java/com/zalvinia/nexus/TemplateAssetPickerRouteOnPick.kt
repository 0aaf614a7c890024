/*
 * Handles a tap on a gallery item in the template asset picker. It first checks whether the
 * media's video flag matches what the selected slot expects, using selectedSlotIsVideo. On a
 * mismatch it shows a short toast asking for the expected kind, and the slot maps stay untouched.
 * On a match, it passes the media URI with the requirements, the selected slot and the three state
 * maps to fill.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement

internal class TemplateAssetPickerRouteOnPick(
    private val media: GalleryMedia,
    private val context: Context,
    private val requirements: List<GameTemplateAssetRequirement>,
    private val selectedSlot: MutableState<String?>,
    private val replacements: MutableState<Map<String, Uri>>,
    private val editedAssetId: MutableState<Map<String, String>>,
    private val editedUrl: MutableState<Map<String, String>>
) : Function0<Unit> {
    override operator fun invoke() {
        // For example, an image picked for a video slot compares false with true, so only the
        // toast runs.
        if (media.isVideo != selectedSlotIsVideo(requirements, selectedSlot)) {
            // A duration of 0 is Toast.LENGTH_SHORT. The message is chosen by asking the slot
            // again, not from the media.
            Toast.makeText(
                context,
                (if (selectedSlotIsVideo(requirements, selectedSlot))
                    AppStrings.Game.pickVideoForSlot
                else
                    AppStrings.Game.pickImageForSlot).get(context),
                0
            ).show()
        } else {
            fill(
                requirements,
                selectedSlot,
                replacements,
                editedAssetId,
                editedUrl,
                media.uri
            )
        }
    }
}
