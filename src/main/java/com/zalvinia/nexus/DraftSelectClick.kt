/*
 * Handles a tap on a draft card: it logs a draft_select event, builds the details item, and then
 * routes it by status.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.users.domain.model.Game

internal class DraftSelectClick(
    private val draft: Game,
    private val onResultRequested: (FeedHomeItemUi) -> Unit,
    private val onGameSelected: (FeedHomeItemUi) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        CatnipsAnalytics.draftEvent("draft_select", draft.id, "drafts", draftStatusEventValue(draft.status))
        val gameUi = draft.toGameDetailsInitialItem()
        // The status match ignores case, so "Completed" also goes to the result callback, while
        // any other status, empty included, opens the game.
        if (draft.status.equals("completed", ignoreCase = true)) {
            onResultRequested(gameUi)
        } else {
            onGameSelected(gameUi)
        }
    }
}
