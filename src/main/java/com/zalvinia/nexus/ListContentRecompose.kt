/*
 * Captures the twelve arguments of a list-content composable call so the Composer can replay it.
 * It keeps a single changed mask with no high mask. Invoking it forwards them in order, with the
 * composer and force, to runListContentRecompose.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Re-runs the composable with its captured arguments and change/default flags on recomposition. */
internal class ListContentRecompose(
    private val firstList: List<*>,
    private val firstFlag: Boolean,
    private val secondList: List<*>,
    private val onIndexAction: (Int) -> Unit,
    private val action: () -> Unit,
    private val onFirstIdChange: (String?) -> Unit,
    private val secondFlag: Boolean,
    private val onSecondIdChange: (String?) -> Unit,
    private val thirdFlag: Boolean,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        force: Int,
    ) {
        // The order must match the callee. The two (String?) -> Unit callbacks and the three
        // Booleans share types, so swapping them still compiles.
        runListContentRecompose(
            firstList,
            firstFlag,
            secondList,
            onIndexAction,
            action,
            onFirstIdChange,
            secondFlag,
            onSecondIdChange,
            thirdFlag,
            modifier,
            changed,
            defaults,
            composer,
            force,
        )
    }
}
