/*
 * Turns a server page of user assets into the domain page, mapping each asset through its own
 * mapper and copying page, limit, total and hasMore as given; mapSuccess applies a transform to a
 * successful AppResult only.
 */
package com.zalvinia.nexus.assets.data.repository

import com.zalvinia.nexus.assets.data.dto.UserAssetDto
import com.zalvinia.nexus.assets.data.mapper.toDomain
import com.zalvinia.nexus.assets.domain.model.UserAssetPage
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BasePaginationDto

/**
 * Items keep their server order, and an empty list gives an empty page that still carries the
 * server's paging numbers.
 */
internal fun BasePaginationDto<UserAssetDto>.toAssetPage(): UserAssetPage =
    UserAssetPage(
        items = items.map { it.toDomain() },
        page = page,
        limit = limit,
        total = total,
        hasMore = hasMore,
    )

// Failures are passed on with a fresh copy of their error.
private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> =
    when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
