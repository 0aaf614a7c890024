package com.zalvinia.nexus

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/** Decoration of the caption field: a hint while the title is empty, then the field itself. */
internal fun gameResultRouteInnerLambda(
    context: Context,
    title: MutableState<String>,
): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    if (title.value.isEmpty()) {
        // The hint is drawn before inner() so the field itself is layered on top of it.
        Text(
            text = AppStrings.Common.addACaption.get(context),
            color = AppColors.textTertiary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    inner()
}
