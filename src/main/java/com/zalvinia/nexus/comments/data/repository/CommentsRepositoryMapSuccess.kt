/*
 * Transforms only the success value of an AppResult, while a failure keeps its error message,
 * cause and code.
 */
package com.zalvinia.nexus.comments.data.repository

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult

/**
 * The transform lambda never runs on a failure.
 */
private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
}
