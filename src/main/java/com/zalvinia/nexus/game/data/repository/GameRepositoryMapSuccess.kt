/*
 * Transforms the value in a successful AppResult and rebuilds a failure with the same error under
 * the new type.
 */
package com.zalvinia.nexus.game.data.repository

import com.zalvinia.nexus.core.common.AppResult

private fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> =
    when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(error)
    }
