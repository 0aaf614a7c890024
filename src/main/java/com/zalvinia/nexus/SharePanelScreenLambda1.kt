/*
 * Holds every argument that sharePanelScreen needs and replays the call when invoked with a
 * Composer and an Int. The object is created with the item, callbacks, flags, texts, modifier and
 * three changed values, and each invoke forwards them unchanged.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

class SharePanelScreenLambda1(
    val item: FeedHomeItemUi,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val flag1: Boolean,
    val flag2: Boolean,
    val label: String,
    val onSelect: (Any?) -> Unit,
    val onAction6: () -> Unit,
    val title: String,
    val subtitle: String,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The stored values go first, in constructor order, and p1 and p2 are appended last, matching
     * the parameter order of sharePanelScreen.
     */
    override fun invoke(p1: Composer?, p2: Int) {
        sharePanelScreen(
            item,
            onAction1,
            onAction2,
            onAction3,
            onAction4,
            onAction5,
            flag1,
            flag2,
            label,
            onSelect,
            onAction6,
            title,
            subtitle,
            modifier,
            changed,
            changed1,
            changed2,
            p1, p2
        )
    }
}
