/*
 * Sends a block or unblock request for another user and flips the view model's blocked flag only
 * when that request succeeds.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.usecase.BlockUserUseCase
import com.zalvinia.nexus.moderation.domain.usecase.UnblockUserUseCase
import com.zalvinia.nexus.users.presentation.OtherUserProfileViewModel

/**
 * Unblocks [userId] when [blocked], blocks it otherwise, and mirrors a successful
 * result into [viewModel].
 */
internal suspend fun toggleBlockedState(
    blocked: Boolean,
    userId: String,
    viewModel: OtherUserProfileViewModel,
) {
    // The current flag chooses the opposite action: true calls unblock and false calls block, with
    // the use case taken from AppRuntimeGraph on each call.
    val result = if (blocked) {
        AppRuntimeGraph.unblockUserUseCase().invoke(userId)
    } else {
        AppRuntimeGraph.blockUserUseCase().invoke(userId)
    }
    // Any non-Success result leaves the view model unchanged. For example, blocked=true followed
    // by a successful unblock applies blocked=false.
    if (result is AppResult.Success) {
        viewModel.applyBlocked(blocked = !blocked)
    }
}
