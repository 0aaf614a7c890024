/*
 * Renders one draft card in a lazy grid cell. It reads the item at the given index, remembers one
 * select handler and one more handler per cell, and passes both to DraftGameCard. Each handler is
 * rebuilt only when the draft instance or its callbacks change, so the card gets the same function
 * object across recompositions.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.users.domain.model.Game

/** Card de rascunho (grade). */
class DraftsGridDraftItem(
        private val items: List<Any?>,
        private val onResultRequested: (FeedHomeItemUi) -> Unit,
        private val onGameSelected: (FeedHomeItemUi) -> Unit,
        private val onMore: (Game) -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
            itemScope: LazyGridItemScope,
            index: Int,
            composer: Composer,
            changed: Int
    ) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When the caller leaves the itemScope bits 0x6 unset, the composer is asked, and 4 marks
        // changed while 2 marks same.
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 4 else 2
        }
        // Index works the same way in bits 0x30, with 0x20 for changed and 0x10 for same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The cell is skipped only when the masked bits equal exactly 0x92. For example, changed=0
        // with a new index gives dirty 0x22, which masks to 0x02, so the card recomposes.
        if ((dirty and 0x93) == 0x92) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)")
        }
        // Every entry that reaches this line must be a Game, or the cast throws.
        val draft = items[index] as Game
        composer.startReplaceGroup(1504802939)
        composer.startReplaceGroup(1988212149)
        val selectChanged = composer.changedInstance(draft) or composer.changed(onResultRequested) or
                composer.changed(onGameSelected)
        // On first composition the remembered slot is Composer.Empty, so a handler is always
        // created then.
        var onClick = composer.rememberedValue()
        if (selectChanged || onClick === Composer.Empty) {
            onClick = DraftSelectClick(draft, onResultRequested, onGameSelected)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1988224071)
        val moreChanged = composer.changed(onMore) or composer.changedInstance(draft)
        var onMoreClick = composer.rememberedValue()
        if (moreChanged || onMoreClick === Composer.Empty) {
            onMoreClick = DraftMoreClick(onMore, draft)
            composer.updateRememberedValue(onMoreClick)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        DraftGameCard(
            draft,
            onClick as () -> Unit,
            onMoreClick as () -> Unit,
            null,
            composer,
            Game.`$stable`,
            8
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
