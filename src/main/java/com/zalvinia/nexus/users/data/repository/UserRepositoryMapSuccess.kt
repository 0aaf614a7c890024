/*
 * Maps a successful AppResult's value with transform and rebuilds a failure as a new AppError with
 * the same message, cause and code.
 */
package com.zalvinia.nexus.users.data.repository

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult

private fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> = when (this) {
    is AppResult.Success -> AppResult.Success(transform(value))
    is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
}
