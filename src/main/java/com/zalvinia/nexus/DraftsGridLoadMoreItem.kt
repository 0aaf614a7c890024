/*
 * A grid item that asks for more drafts. It remembers a LoadMoreEffect built around onLoadMore and
 * launches it keyed on the current draft count. The effect runs once when the item enters
 * composition, and again each time the count changes.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.users.presentation.DraftsUiState
import kotlinx.coroutines.CoroutineScope

/** Item da grade que pede mais rascunhos sempre que o total muda. */
internal class DraftsGridLoadMoreItem(
        private val state: DraftsUiState,
        private val onLoadMore: () -> Unit
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
            itemScope: LazyGridItemScope,
            composer: Composer,
            changed: Int
    ) {
        // The item is skipped only when bit 0x10 is set, bit 0x1 is clear and the composer allows
        // skipping.
        if (((changed and 0x11) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1706079746, changed, -1, "com.zalvinia.nexus.DraftsGrid.<anonymous>.<anonymous>.<anonymous> (DraftsScreens.kt:254)")
        }
        val totalCount = state.drafts.size
        composer.startReplaceGroup(1988228618)
        val onLoadMoreChanged = composer.changed(onLoadMore)
        var effect = composer.rememberedValue()
        // A new onLoadMore replaces the stored effect object, but that alone does not restart the
        // running effect.
        if (onLoadMoreChanged || effect === Composer.Empty) {
            effect = LoadMoreEffect(onLoadMore)
            composer.updateRememberedValue(effect)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        LaunchedEffect(totalCount, effect as suspend CoroutineScope.() -> Unit, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
