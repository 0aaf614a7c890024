/*
 * Draws a bottom sheet for editing a profile over a translucent full-screen scrim, with a close
 * button, a tappable avatar, a single-line name field, an optional error line and a save button.
 * The caller owns all state: the name and the avatar-picker flag arrive as MutableState and are
 * written here, while the error text and the saving and uploading flags are only read. Tapping the
 * scrim or the close button calls onDismiss. Tapping the avatar or its camera badge only sets
 * showAvatarPicker to true, and nothing here sets it back. Save hands the current name to onSave.
 */
package com.zalvinia.nexus

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The modifier parameter is applied only to the sheet Column, not to the outer full-screen Box or
 * the scrim.
 */
@Composable
internal fun EditProfileSheetContent(
    onDismiss: () -> Unit,
    modifier: Modifier,
    name: MutableState<String>,
    error: String?,
    isSaving: Boolean,
    onSave: (String) -> Unit,
    avatarUrl: String?,
    isUploadingAvatar: Boolean,
    showAvatarPicker: MutableState<Boolean>
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Navigation bar insets are read from the activity window's root view. The chain yields null
    // when the context is not an Activity or the view has no insets yet.
    val navInsets = (context as? Activity)?.window?.decorView?.rootWindowInsets?.let { insets ->
        WindowInsetsCompat.toWindowInsetsCompat(insets)
    }?.getInsets(WindowInsetsCompat.Type.navigationBars())
    // Converts the inset's bottom edge from pixels to dp with the current density, and falls back
    // to 0.dp when no insets were found.
    val navBarBottomDp = navInsets?.let { with(density) { it.bottom.toDp() } } ?: 0.dp
    // The sheet always keeps at least 48dp plus 16dp below its content. For example, a 24dp nav
    // bar gives 48 + 16 = 64dp, a 60dp bar gives 60 + 16 = 76dp, and missing insets also give
    // 64dp.
    val sheetPadding = maxOf(navBarBottomDp, 48.dp) + 16.dp

    // Fills the screen so the scrim covers everything behind the sheet and the sheet can be
    // aligned to the bottom edge.
    Box(Modifier.fillMaxSize()) {
        // Scrim – tapping it dismisses the sheet
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.textPrimary.copy(alpha = 0.22f))
                .clickable(onClick = onDismiss)
        )

        // Modifier order matters here. The clip comes before the background so only the top
        // corners are rounded. The bottom padding is applied after the background, so the white
        // surface extends under the navigation bar.
        Column(
            modifier = modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .imePadding()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(AppColors.white)
                .clickable(enabled = false) { }
                .padding(bottom = sheetPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Close button - far right
            Box(Modifier.fillMaxWidth().height(44.dp)) {
                // A 32dp circular tap target, inset 12dp from the top and 16dp from the right
                // inside the 44dp-tall row.
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 16.dp)
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    CatnipIcon(TabIconType.XMark, Modifier.size(20.dp), tint = AppColors.textPrimary)
                }
            }
            // Profile image - tap to change, with loader while uploading
            Box(
                Modifier
                    .size(100.dp)
            ) {
                // Tapping the avatar only raises showAvatarPicker. Showing the picker and
                // uploading the image are left to the caller.
                Avatar(
                    avatarUrl,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .border(2.dp, AppColors.white, CircleShape)
                        .clickable { showAvatarPicker.value = true }
                )
                // This overlay is declared after the Avatar, so it draws on top of it. The camera
                // badge is declared later still, so it stays above the overlay.
                if (isUploadingAvatar) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(AppColors.textPrimary.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows a 24dp loader centred on a 40% dark circle while the avatar upload
                        // runs.
                        BlackLoaderCircle(Modifier.size(24.dp))
                    }
                }
                // Camera overlay icon - always shown to indicate editing
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(AppColors.textPrimary)
                        .clickable { showAvatarPicker.value = true },
                    contentAlignment = Alignment.Center
                ) {
                    CatnipIcon(TabIconType.Camera, Modifier.size(16.dp), true, tint = AppColors.white)
                }
            }
            // Username text field, limited to 20 characters
            BasicTextField(
                value = name.value,
                onValueChange = { name.value = it.take(20) },
                modifier = Modifier
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppColors.backgroundSubtle)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                singleLine = true
            )
            // Nothing is shown when error is null, empty or whitespace. The null check also
            // smart-casts error so it can be passed as a non-null String.
            if (!error.isNullOrBlank()) {
                // The error is cut to one line with an ellipsis, so a long message cannot push the
                // button down.
                Text(
                    text = error,
                    modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp),
                    color = AppColors.semanticError,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The button below is enabled only when the name contains non-whitespace text and no
            // save is running. onSave receives the name untrimmed, at most 20 characters long.
            Spacer(Modifier.height(28.dp))
            // Save button
            AppButton(
                onClick = { onSave(name.value) },
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp, bottom = 16.dp),
                text = AppStrings.Profile.save.get(context),
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.L,
                enabled = name.value.isNotBlank() && !isSaving,
                loading = isSaving,
                fillWidth = true
            )
        }
    }
}
