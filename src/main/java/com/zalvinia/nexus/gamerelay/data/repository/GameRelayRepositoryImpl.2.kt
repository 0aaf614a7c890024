package com.zalvinia.nexus.gamerelay.data.repository

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult

/**
 * Applies transform only on success; a failure is rebuilt as a new AppError with the same message,
 * cause and code, so its type can change to R without calling transform.
 */
private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
}
