/*
 * No-argument action that forwards a view model, mode and asset type to runMakeAssetStateAction on
 * each call. It also forwards one read-only observed State and six mutable states.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.game.presentation.MakeAssetViewModel

internal class MakeAssetStateAction(
    private val viewModel: MakeAssetViewModel,
    private val mode: MakeAssetMode,
    private val assetType: UserAssetType,
    private val observedState: State<*>,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // observedState comes before the mutable states. The six MutableState<*> arguments share
        // one type, so only their position tells the callee which is which.
        runMakeAssetStateAction(
            viewModel,
            mode,
            assetType,
            observedState,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState,
            sixthState,
        )
    }
}
