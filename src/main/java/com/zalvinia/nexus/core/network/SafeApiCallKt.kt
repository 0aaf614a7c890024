/*
 * Runs a suspending request on the given dispatcher and wraps its value in AppResult.Success. A
 * thrown IOException becomes a network Failure, and any other Throwable becomes a generic Failure
 * tagged with the exception's class name.
 */
package com.zalvinia.nexus.core.network

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

suspend fun <T> safeApiCall(
    dispatcher: CoroutineDispatcher,
    request: suspend () -> T,
): AppResult<T> =
    withContext(dispatcher) {
        try {
            AppResult.Success(request())
        } catch (error: IOException) {
            // IOException is caught first, so connection failures get the network message before
            // the catch-all.
            AppResult.Failure(
                AppError(
                    message = "Network unavailable. Please check your connection.",
                    cause = error,
                    debugCode = "network",
                ),
            )
        } catch (error: Throwable) {
            AppResult.Failure(
                AppError(
                    message = "Something went wrong. Please try again.",
                    cause = error,
                    debugCode = error::class.simpleName,
                ),
            )
        }
    }
