/*
 * Wraps the captured scope, context, post callback, view model and Boolean state as one (Uri) ->
 * Unit function, so a picker result can be handed to onUriPicked.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import kotlinx.coroutines.CoroutineScope

class CreateSoundsUriCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val onPost: (com.zalvinia.nexus.assets.domain.model.UserAsset) -> Unit,
    private val model: AssetsViewModel,
    private val state: MutableState<Boolean>,
) : (Uri) -> Unit {
    override operator fun invoke(uri: Uri) {
        com.zalvinia.nexus.onUriPicked(scope, context, onPost, model, state, uri)
    }
}
