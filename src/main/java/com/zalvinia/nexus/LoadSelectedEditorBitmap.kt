/*
 * Reads the selected index from the state and loads the URL of that image block; an index outside
 * the list throws.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

suspend fun loadSelectedEditorBitmap(
    context: Context,
    blocks: List<RichContentBlock.Image>,
    selectedEditorImageIndex: MutableState<Int>,
): Bitmap? = loadEditorBitmap(
    context,
    blocks[selectedEditorImageIndex.value].url,
)
