/*
 * No-argument action that hands a make-asset view model, mode, asset type and nine mutable states
 * to runMakeAssetMutableStatesAction on every call. The states are typed MutableState<*>, so this
 * class neither reads nor writes them. Each call runs the callee again with the same holders.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.game.presentation.MakeAssetViewModel

internal class MakeAssetMutableStatesAction(
    private val viewModel: MakeAssetViewModel,
    private val mode: MakeAssetMode,
    private val assetType: UserAssetType,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val eighthState: MutableState<*>,
    private val ninthState: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // The nine states all share one type, so their order must match the callee's parameters.
        // Otherwise values land in the wrong holder without a compile error.
        runMakeAssetMutableStatesAction(
            viewModel,
            mode,
            assetType,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState,
            sixthState,
            seventhState,
            eighthState,
            ninthState,
        )
    }
}
