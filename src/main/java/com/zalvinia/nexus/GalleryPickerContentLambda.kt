/*
 * A reusable LazyGridScope builder: each invocation passes its captured settings and shared states
 * unchanged, together with the given scope, to GalleryPickerContent1.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

class GalleryPickerContentLambda(
    val showCreateActions: Boolean,
    val selectedMedia: List<GalleryMedia>,
    val picked: MutableState<List<GalleryPickedEntry>>,
    val maxSelection: Int,
    val showPickerCamera: MutableState<Boolean>,
) : Function1<LazyGridScope, Unit> {
    override fun invoke(it: LazyGridScope) {
        GalleryPickerContent1(showCreateActions, selectedMedia, picked, maxSelection, showPickerCamera, it)
    }
}
