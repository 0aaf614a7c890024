/*
 * Pairs each activity statistic with its localized title, tab icon and two colors: a solid tint
 * and a background that is the same tint at 10% alpha.
 */
package com.zalvinia.nexus

import androidx.compose.ui.graphics.Color
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

internal enum class ActivityStatKind(
    val title: AppStrings.Notifications,
    val icon: TabIconType,
    val background: Color,
    val tint: Color
) {
    Likes(
        title = AppStrings.Notifications.likes,
        icon = TabIconType.Heart,
        background = AppColors.semanticError.copy(alpha = 0.10f),
        tint = AppColors.semanticError
    ),
    /**
     * Comments and Followers use fixed hex colors instead of theme colors, so a color change there
     * must update background and tint together to keep the pairing.
     */
    Comments(
        title = AppStrings.Notifications.comments,
        icon = TabIconType.Comment,
        background = Color(0xFF14B8A6).copy(alpha = 0.10f),
        tint = Color(0xFF14B8A6)
    ),
    Followers(
        title = AppStrings.Notifications.followers,
        icon = TabIconType.Profile,
        background = Color(0xFF38A8FF).copy(alpha = 0.10f),
        tint = Color(0xFF38A8FF)
    )
}
