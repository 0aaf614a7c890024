/*
 * Renders the design stage of a game chat message: a header, an optional summary line, and either
 * a 2:3 placeholder while the design is unfinished or its item rows with a text field and two
 * action buttons once finished. Per-item area choices and the typed summary live in local state
 * keyed by the message id, are passed to onRegenerateDesign on tap, and are then cleared. The
 * regenerate control is clickable only when canPost holds, while the create-post button depends
 * only on regenerating.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.ui.theme.AppColors

// The design stage: the summary field, the design area rows, and the
// regenerate and create-post controls.
@Composable
fun GameChatDesignStage(
    message: GameChatMessageUi,
    regenerating: Boolean,
    onRegenerateDesign: (GameChatMessageUi, String?, Map<String, GameChatDesignAreaUi>) -> Unit,
    onCreatePost: () -> Unit = {}
) {
    // Read before the early return; every localized label below is resolved from it through
    // get(context).
    val context = androidx.compose.ui.platform.LocalContext.current

    // Returns before any state is remembered, so a message without a design composes nothing.
    val design = message.design ?: return
    // Keyed on message.id, so switching to another message resets the typed summary to empty
    // instead of carrying it over.
    var summary by remember(message.id) { mutableStateOf("") }
    // Selected areas are keyed by item image URL; like summary, they reset when message.id
    // changes.
    var areas by remember(message.id) { mutableStateOf<Map<String, GameChatDesignAreaUi>>(emptyMap()) }

    // All four checks must pass: for a finished design with one item that has an image URL, a
    // summary of "  " trims to blank and gives false, so the regenerate control stays dimmed.
    val canPost = design.isFinished && design.items.any { item -> !item.imageUrl.isNullOrBlank() } && summary.trim().isNotBlank() && !regenerating

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A blank design title falls back to the localized key-screens label; the header is marked
        // active only while the design is unfinished.
        GameChatStageHeader(design.title.ifBlank { AppStrings.Game.keyScreens.get(context) }, active = !design.isFinished)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(AppColors.white)
                .border(0.5.dp, GameChatBlack10, RoundedCornerShape(20.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Shown only when the design summary is non-null and non-blank.
            design.summary?.takeIf { it.isNotBlank() }?.let { s ->
                Text(
                    text = s,
                    color = GameChatBlack40,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Unfinished designs show only a fixed placeholder: 200dp wide at aspect 2/3, so 300dp
            // tall.
            if (!design.isFinished) {
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.backgroundBase),
                )
            } else {
                // Each row looks up its area by its image URL; an item with a null URL always gets
                // a null selection. Selecting again for the same URL replaces the earlier entry,
                // since map plus overwrites the key.
                design.items.forEach { item ->
                    GameChatDesignItemRow(
                        item = item,
                        selectedArea = item.imageUrl?.let { areas[it] },
                        onAreaSelected = { url, newArea ->
                            areas = areas + (url to newArea)
                        },
                        onAreaCleared = { url ->
                            areas = areas - url
                        }
                    )
                }

                // Editing is disabled while a regeneration is running, so the summary cannot
                // change under an in-flight request.
                BasicTextField(
                    value = summary,
                    onValueChange = { summary = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.backgroundBase)
                        .padding(12.dp),
                    enabled = !regenerating,
                    textStyle = MaterialTheme.typography.bodySmall.copy(color = AppColors.textPrimary),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
                // Two equal-weight controls share the row width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Dimmed to 0.4 alpha whenever canPost is false, matching the clickable flag.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(36.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(AppColors.white)
                            .border(0.5.dp, GameChatBlack10, RoundedCornerShape(18.dp))
                            .clickable(enabled = canPost) {
                                // Hand the edits over, then clear them locally.
                                onRegenerateDesign(message, summary, areas)
                                // Reassigning replaces the state with new empty values; the
                                // immutable map already passed to the callback is not altered by
                                // this reset.
                                summary = ""
                                areas = emptyMap()
                            }
                            .alpha(if (canPost) 1f else 0.4f),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label switches to the in-progress text while regenerating is true.
                        Text(
                            if (regenerating) AppStrings.Game.regenerating.get(context) else AppStrings.Game.regenerate.get(context),
                            color = AppColors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // Enabled whenever no regeneration is running, independent of canPost's image
                    // and summary checks.
                    AppButton(
                        onClick = onCreatePost,
                        text = AppStrings.Game.createPost.get(context),
                        shape = AppButtonShape.Capsule,
                        variant = AppButtonVariant.Primary,
                        size = AppButtonSize.S,
                        modifier = Modifier.weight(1f),
                        enabled = !regenerating,
                        fillWidth = true,
                    )
                }
            }
        }
    }
}
