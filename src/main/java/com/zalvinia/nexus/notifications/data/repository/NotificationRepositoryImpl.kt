package com.zalvinia.nexus.notifications.data.repository

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult

/**
 * Maps only the success value; a failure is rebuilt as a new AppError with the same message, cause
 * and code.
 */
private fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
}
