/*
 * Header done button: only while create actions are hidden, it shows a rounded pill at the
 * header's end edge. The pill is labelled with the selected count and the limit. A click passes
 * the chosen assets and URIs to their callbacks. The count comes from the shared picked state, but
 * the lists it delivers are the separate selectedAssets and selected inputs.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

internal class GalleryPickerDoneButton(
    val showCreateActions: Boolean,
    val selectedAssets: List<UserAsset>,
    val onPickAssets: Function1<List<UserAsset>, Unit>?,
    val selected: List<Uri>,
    val onDone: Function1<List<Uri>, Unit>,
    val picked: MutableState<List<GalleryPickedEntry>>,
    val context: Context,
    val maxSelection: Int,
) {
    @Composable
    operator fun invoke(headerScope: BoxScope) {
        // Because the count comes from picked, the label and the enabled state follow that list
        // even if selectedAssets or selected differ from it.
        val selectedCount = picked.value.size
        // The done button is only shown while the create actions are hidden.
        if (!showCreateActions) {
            // An empty selection disables the click and shows the subtle background.
            val canDone = selectedCount > 0
            // The string is formatted with the count and the limit, for example 2 and 10 when two
            // of ten items are picked.
            val label =
                AppStrings.PhotoPicker.doneSelection.get(
                    context,
                    selectedCount,
                    maxSelection,
                )
            // The lambda is keyed on all four values it captures, so a change to any of them
            // builds a new lambda instead of delivering old lists.
            val onDoneClick =
                remember<() -> Unit>(
                    selectedAssets,
                    onPickAssets,
                    selected,
                    onDone,
                ) {
                    {
                        // Each callback fires only when its list is non-empty, so one click can
                        // fire both, assets first and then URIs; a null onPickAssets is skipped.
                        if (selectedAssets.isNotEmpty()) {
                            onPickAssets?.invoke(selectedAssets)
                        }
                        if (selected.isNotEmpty()) {
                            onDone(selected)
                        }
                    }
                }
            // with(headerScope) gives access to BoxScope.align. Clip comes before background so
            // the fill is rounded, and padding comes after clickable so the whole pill responds to
            // taps.
            Box(
                modifier = with(headerScope) { Modifier.align(Alignment.CenterEnd) }
                    .clip(RoundedCornerShape(18.dp))
                    .background(
                        if (canDone) {
                            AppColors.brandPrimary
                        } else {
                            AppColors.backgroundSubtle
                        },
                    )
                    .clickable(
                        enabled = canDone,
                        onClick = onDoneClick,
                    )
                    .padding(
                        horizontal = 14.dp,
                        vertical = 7.dp,
                    ),
            ) {
                Text(
                    text = label,
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

}
