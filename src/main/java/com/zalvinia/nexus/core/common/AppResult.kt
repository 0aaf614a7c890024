/*
 * Wraps either a value or an AppError. map and onFailure act on one case and pass the other
 * through untouched.
 */
package com.zalvinia.nexus.core.common

/** Outcome of a data call: the value, or the error that stopped it. */
sealed class AppResult<out T> {
    data class Success<out T>(val value: T) : AppResult<T>()

    data class Failure(val error: AppError) : AppResult<Nothing>()

    /**
     * A Failure can be returned as an AppResult<R> because it is an AppResult<Nothing>.
     */
    inline fun <R> map(transform: (T) -> R): AppResult<R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    inline fun onFailure(action: (AppError) -> Unit): AppResult<T> {
        if (this is Failure) action(error)
        return this
    }
}
