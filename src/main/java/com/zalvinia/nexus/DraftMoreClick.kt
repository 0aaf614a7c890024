package com.zalvinia.nexus

import com.zalvinia.nexus.users.domain.model.Game

/** Lambda Compose para o clique em “mais” do card de rascunho. */
internal class DraftMoreClick(
    private val onMore: (Game) -> Unit,
    private val draft: Game
) : Function0<Unit> {
    /**
     * Passes the draft captured at construction, not the one currently shown.
     */
    override fun invoke() {
        onMore(draft)
    }
}
