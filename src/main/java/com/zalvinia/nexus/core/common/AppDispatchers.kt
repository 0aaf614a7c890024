/*
 * Lets callers get the IO coroutine dispatcher through an interface that another implementation
 * can replace.
 */
package com.zalvinia.nexus.core.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface AppDispatchers {
    val io: CoroutineDispatcher
}

object DefaultAppDispatchers : AppDispatchers {
    override val io: CoroutineDispatcher = Dispatchers.IO
}
