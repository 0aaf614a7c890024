/*
 * Wraps a request as a suspend function that returns the response's data and throws
 * IllegalStateException when the data is null.
 */
package com.zalvinia.nexus.game.data.repository

import com.zalvinia.nexus.core.network.BaseResponseDto

private class RequestDataBlock<T>(
    private val request: suspend () -> BaseResponseDto<T?>,
) : suspend () -> T {
    override suspend operator fun invoke(): T =
        request().data ?: error("Response data is empty")
}
