/*
 * Wraps a requirement and its callback as a no-argument click action, so invoking it passes that
 * stored requirement to the callback.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement

internal class TemplateAssetPickerRequirementClick(
    private val onRequirementSelected: (GameTemplateAssetRequirement) -> Unit,
    private val requirement: GameTemplateAssetRequirement
) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        onRequirementSelected(requirement)
    }
}
