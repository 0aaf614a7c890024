/*
 * Builds the requirement chip for one list index. It derives the selected and bound flags from the
 * screen's state and wraps the selection callback in a remembered click object.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement

class TemplateAssetPickerScreenItem(
    private val items: List<GameTemplateAssetRequirement>,
    private val selectedRequirement: String?,
    private val selectedAssets: Map<String, List<String>>,
    private val onRequirementSelected: (GameTemplateAssetRequirement) -> kotlin.Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val requirement = items[index]
        val selected = selectedRequirement == requirement.inputKey
        // Bound means the map has an entry for the input key, so an entry holding an empty list
        // still counts as bound.
        val hasBinding = selectedAssets[requirement.inputKey] != null
        // Remembered per callback and requirement, so the chip gets the same click instance across
        // recompositions.
        val onClick = remember(onRequirementSelected, requirement) {
            TemplateAssetPickerRequirementClick(onRequirementSelected, requirement)
        }
        TemplateRequirementChip(
            requirement = requirement,
            selected = selected,
            hasBinding = hasBinding,
            onClick = onClick
        )
    }
}
