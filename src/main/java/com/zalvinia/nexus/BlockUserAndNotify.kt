package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings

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
