package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * Any non-Success result, including a failure, shows the generic error toast.
 */
internal suspend fun blockUserAndNotify(uid: String, context: Context) {
    val result = AppRuntimeGraph.blockUserUseCase().invoke(uid)
    Toast.makeText(
        context,
        if (result is AppResult.Success) AppStrings.Share.toast_userBlocked.get(context)
        else AppStrings.Common.somethingWentWrong.get(context),
        Toast.LENGTH_SHORT,
    ).show()
}

/**
 * Blocks the author of a feed item from the share panel. An item without an author id does nothing.
 */
internal suspend fun blockAuthor(context: Context, item: FeedHomeItemUi) {
    item.authorId?.takeIf { it.isNotBlank() }?.let { blockUserAndNotify(it, context) }
}
