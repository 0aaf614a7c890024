/*
 * Captures the seventeen arguments of a make-asset composable call so the Composer can replay it.
 * These include two optional composable content slots and the changed, changedHigh and defaults
 * masks. Invoking it forwards them in declaration order, with the composer and force, to
 * runMakeAssetModeRecompose.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.game.presentation.MakeAssetMode

/** Re-runs the composable with its captured arguments and change/default flags on recomposition. */
internal class MakeAssetModeRecompose(
    private val mode: MakeAssetMode,
    private val assetType: UserAssetType,
    private val name: String,
    private val firstFlag: Boolean,
    private val imagePicker: () -> Unit,
    private val shapePicker: () -> Unit,
    private val onFirstTextChange: (String) -> Unit,
    private val onSecondTextChange: (String) -> Unit,
    private val modal: (Boolean, ImagePersistFormat, String?) -> Unit,
    private val firstContent: (@Composable () -> Unit)?,
    private val secondContent: (@Composable () -> Unit)?,
    private val secondFlag: Boolean,
    private val action: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changedHigh: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * A null content slot is forwarded as null, unchanged.
     */
    override fun invoke(
        composer: Composer,
        force: Int,
    ) {
        // Same-typed neighbours must keep their positions, since a swap would still compile. These
        // are the two () -> Unit pickers, the two (String) -> Unit text callbacks, the two
        // nullable content slots and the three Int masks.
        runMakeAssetModeRecompose(
            mode,
            assetType,
            name,
            firstFlag,
            imagePicker,
            shapePicker,
            onFirstTextChange,
            onSecondTextChange,
            modal,
            firstContent,
            secondContent,
            secondFlag,
            action,
            modifier,
            changed,
            changedHigh,
            defaults,
            composer,
            force,
        )
    }
}
