package com.zalvinia.nexus

import kotlinx.coroutines.CoroutineScope

/** Efeito que pede a próxima página de rascunhos. */
internal class LoadMoreEffect(
        private val onLoadMore: () -> Unit
) : suspend CoroutineScope.() -> Unit {
    /**
     * The scope is ignored; the request runs once each time the effect is launched.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onLoadMore()
    }
}
