/*
 * Private helpers shared at file level: a trace tag string and a mapper that reshapes AppResult
 * values.
 */
package com.zalvinia.nexus.feed.data.repository

import com.zalvinia.nexus.core.common.AppResult

private const val LIKE_TRACE_TAG = "FeedLikeTrace"

/**
 * Runs transform only on Success; a Failure is rebuilt with its same error, so only the type
 * parameter changes.
 */
private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(error)
    }
}
