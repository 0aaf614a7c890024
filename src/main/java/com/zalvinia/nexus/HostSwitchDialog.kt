/*
 * Shows a modal picker of API hosts. The caller passes the current host and a list of options.
 * Tapping a row only marks it in local state, and only Confirm hands the marked host back through
 * onHostSelected. Cancel and any dismiss request go to onDismiss. The dialog never removes itself,
 * so the caller must stop showing it after either callback.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

@Composable
fun HostSwitchDialog(
    currentHost: String,
    options: List<AppRuntimeGraph.ApiHostOption>,
    onDismiss: () -> Unit,
    onHostSelected: (String) -> Unit,
) {
    val context = LocalContext.current
    // The state is keyed on currentHost, so a new current host from the caller resets the mark,
    // while taps survive ordinary recomposition. If currentHost matches no option, no row looks
    // marked, yet Confirm still returns currentHost.
    var selectedHost by remember(currentHost) { mutableStateOf(currentHost) }

    // Tapping outside or pressing back calls the same onDismiss as Cancel, which discards whatever
    // row was marked.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(320.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(AppColors.backgroundPage)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = AppStrings.Dialog.switchHostTitle.get(context),
                style = MaterialTheme.typography.titleLarge,
                color = AppColors.textPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Rows are matched by host string alone, so two options sharing a host are marked
                // together. An empty list leaves only the title and the buttons.
                options.forEach { option ->
                    val selected = selectedHost == option.host
                    // The whole row is the tap target. Tapping the marked row again keeps it
                    // marked, because there is no way to clear the selection.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (selected) AppColors.brandSoft else AppColors.backgroundSubtle)
                            .border(
                                width = 1.dp,
                                color = if (selected) AppColors.brandDeep.copy(alpha = 0.35f) else AppColors.strokeSubtle,
                                shape = RoundedCornerShape(16.dp),
                            )
                            .clickable { selectedHost = option.host }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight lets the text take the width left after the 18 dp dot, so a
                        // long host is cut to one line with an ellipsis instead of pushing the dot
                        // off the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = option.name,
                                style = MaterialTheme.typography.bodyMedium,
                                color = AppColors.textPrimary,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = option.host,
                                style = MaterialTheme.typography.bodySmall,
                                color = AppColors.textSecondary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // The dot is the only radio-style mark: it is filled with the brand color
                        // when selected and neutral otherwise.
                        Box(
                            modifier = Modifier
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(if (selected) AppColors.brandPrimary else AppColors.backgroundSecondary)
                        )
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons get weight 1f, so they split the row evenly.
                AlertActionButton(
                    text = AppStrings.Dialog.cancel.get(context),
                    containerColor = Color.Black.copy(alpha = 0.06f),
                    contentColor = AppColors.textPrimary,
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                )
                // Confirm sends selectedHost even when it still equals currentHost, so the caller
                // must handle an unchanged host. This button does not close the dialog either.
                AlertActionButton(
                    text = AppStrings.Dialog.confirm.get(context),
                    containerColor = AppColors.textPrimary,
                    contentColor = AppColors.white,
                    onClick = { onHostSelected(selectedHost) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
