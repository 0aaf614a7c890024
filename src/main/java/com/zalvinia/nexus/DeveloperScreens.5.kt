/*
 * Shows one gallery sample button that displays its loading state for two seconds after a tap;
 * icon-shaped buttons drop the label and use a different start icon.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.zalvinia.nexus.core.localization.AppStrings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun GalleryDemoButton(
    shape: AppButtonShape,
    variant: AppButtonVariant,
    size: AppButtonSize
) {
    val context = LocalContext.current
    // Kept as remembered state so it survives recomposition and redraws the button when it
    // changes.
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AppButton(
        text = if (shape == AppButtonShape.Icon) null else AppStrings.ButtonGallery.button.get(context),
        variant = variant,
        size = size,
        shape = shape,
        loading = isLoading.value,
        iconStart = if (shape == AppButtonShape.Icon) AppIcons.arrowUpFill else AppIcons.penStar,
        onClick = {
            // Ignore taps while the demo loading state is already running.
            if (!isLoading.value) {
                isLoading.value = true
                // The scope belongs to this composable, so leaving the composition cancels the
                // pending reset.
                scope.launch {
                    // For these two seconds, further taps are ignored.
                    delay(2000)
                    isLoading.value = false
                }
            }
        }
    )
}
