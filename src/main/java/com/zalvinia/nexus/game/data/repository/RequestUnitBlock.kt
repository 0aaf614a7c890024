/*
 * Wraps a request as a suspend function that makes the call and discards the response.
 */
package com.zalvinia.nexus.game.data.repository

import com.zalvinia.nexus.core.network.BaseResponseDto

private class RequestUnitBlock(
    private val request: suspend () -> BaseResponseDto<Unit>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        request()
    }
}
