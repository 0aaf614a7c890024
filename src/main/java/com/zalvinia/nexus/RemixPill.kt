package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.feed.presentation.FeedHomePillActionUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Remix capsule at the end of the action bar: up to three remixers' avatars, then the remix text.
 * A null onClick leaves it inert.
 */
@Composable
fun RemixPill(
    model: FeedHomePillActionUi,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(AppColors.brandSoft)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = 6.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val avatars = model.avatarUrls.filter { isRemoteUrl(it) }.take(3)
        if (avatars.isNotEmpty()) {
            JoinRelayAvatars(avatars)
        } else {
            CatnipIcon(
                type = TabIconType.Remix,
                modifier = Modifier.padding(start = 4.dp).size(18.dp),
                tint = AppColors.brandDeep,
            )
        }
        Text(
            text = model.text,
            modifier = Modifier.padding(start = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = AppColors.brandDeep,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
