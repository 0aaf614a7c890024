/*
 * Holds every argument of an image-display composable call so the Composer can replay the call.
 * This includes the Modifier and the changed, changedHigh and defaults bit masks. Invoking it
 * passes the fifteen captured values in declaration order to runImageDisplayRecompose, followed by
 * the composer and force.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.game.presentation.MakeAssetMode

/** Re-runs the composable with its captured arguments and change/default flags on recomposition. */
internal class ImageDisplayRecompose(
    private val mode: MakeAssetMode,
    private val firstList: List<*>,
    private val firstFlag: Boolean,
    private val displayMode: ImageDisplayMode,
    private val secondFlag: Boolean,
    private val isCustomMake: () -> Unit,
    private val onDisplayModeChange: (ImageDisplayMode) -> Unit,
    private val secondList: List<*>,
    private val thirdList: List<*>,
    private val onTextChange: (String) -> Unit,
    private val onOptionalTextChange: (String?) -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changedHigh: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * force is forwarded as received, and the captured masks are never updated here.
     */
    override fun invoke(
        composer: Composer,
        force: Int,
    ) {
        // The order must match runImageDisplayRecompose's parameters. The three lists, the two
        // Booleans and the three Int masks share types, so a swap would still compile.
        runImageDisplayRecompose(
            mode,
            firstList,
            firstFlag,
            displayMode,
            secondFlag,
            isCustomMake,
            onDisplayModeChange,
            secondList,
            thirdList,
            onTextChange,
            onOptionalTextChange,
            modifier,
            changed,
            changedHigh,
            defaults,
            composer,
            force,
        )
    }
}
