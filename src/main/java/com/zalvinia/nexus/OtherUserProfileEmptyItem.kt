/*
 * Draws a single empty-state cell in the other-user profile grid. It shows either a saved-items
 * message with an action button or a plain no-drops message. The isLikes flag set at construction
 * decides which one appears. Strings are resolved through AppStrings from the stored Context each
 * time the cell composes.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings

/**
 * Empty-state grid item for the other-user profile content tabs.
 */
class OtherUserProfileEmptyItem(
    private val isLikes: Boolean,
    private val context: Context,
    private val onFindVibe: () -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // The fixed 420.dp height and top-start alignment give the empty state the same area
        // however tall the surrounding grid is.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(420.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            if (isLikes) {
                // Only this branch wires onFindVibe, so the button callback can fire only on the
                // likes tab.
                CatnipEmptyState(
                    title = AppStrings.Profile.nothingSavedYet.get(context),
                    description = AppStrings.Profile.noFavoritesQuestion.get(context),
                    buttonText = AppStrings.Notifications.findYourVibe.get(context),
                    buttonVariant = EmptyStateButtonVariant.Tertiary,
                    onButtonClick = onFindVibe,
                )
            } else {
                // No button arguments are passed here, so this message has no action.
                CatnipEmptyState(
                    title = AppStrings.Profile.noDropsYet.get(context),
                    description = AppStrings.Profile.noDraftsMessage.get(context),
                )
            }
        }
    }
}
