/*
 * Draws a 25% black scrim over the whole cell, with a dark rounded pill at its centre. The scrim's
 * click calls onDismiss. The pill's own click calls onCopy and takes the tap, so copying does not
 * also dismiss, and closing after a copy is left to the caller.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The "Copy" bubble a long press opens over an asset cell: tapping the bubble copies, tapping
 * anywhere else on the cell dismisses it.
 */
@Composable
fun MemeCopyBubble(
    onCopy: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // fillMaxSize makes the scrim cover exactly the cell it is placed in, so a tap anywhere
    // outside the pill reaches onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.25f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(AppColors.textPrimary.copy(alpha = 0.85f))
                .clickable(onClick = onCopy)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CatnipIcon(type = TabIconType.DocOnDoc, modifier = Modifier.size(14.dp), tint = AppColors.white)
            Text(
                text = AppStrings.Common.copy.get(context),
                color = AppColors.white,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
