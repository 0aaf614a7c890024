/*
 * Appends templates from next after current, skipping any id already seen.
 */
@file:JvmName("CreateTemplateViewModelKt")

package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameTemplate

fun appendDistinctTemplates(
    current: List<GameTemplate>,
    next: List<GameTemplate>,
): List<GameTemplate> {
    val existingIds = current.mapTo(mutableSetOf()) { it.id }
    return buildList {
        addAll(current)
        next.forEach { template ->
            if (existingIds.add(template.id)) {
                add(template)
            }
        }
    }
}
