/*
 * Wraps a list of design items, with no size or non-empty check here.
 */
package com.zalvinia.nexus.game.domain.model

data class RegenerateDesignInput(
    val items: List<RegenerateDesignItemInput>,
)
