/*
 * Maps menu entries onto a Material dropdown that is always expanded, so the caller controls its
 * visibility by whether it composes the menu. Outside taps and back presses go to onDismiss.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors

/** One entry of a [CatnipPopoverMenu]; a destructive entry is drawn in the error colour. */
data class CatnipMenuItem(
    val label: String,
    val iconType: TabIconType? = null,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
)

/**
 * A small popup menu anchored to the enclosing layout. It is shown while it is in the
 * composition; the items close it themselves through their own click handlers.
 */
@Composable
fun CatnipPopoverMenu(
    onDismiss: () -> Unit,
    items: List<CatnipMenuItem>,
) {
    DropdownMenu(
        expanded = true,
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(14.dp),
        containerColor = AppColors.white,
    ) {
        // A destructive entry uses the error colour for both its label and its icon. An entry
        // without an icon type passes no leading icon.
        items.forEach { item ->
            val color = if (item.isDestructive) AppColors.semanticError else AppColors.textPrimary
            DropdownMenuItem(
                text = { Text(item.label, color = color, style = MaterialTheme.typography.bodyMedium) },
                onClick = item.onClick,
                leadingIcon = item.iconType?.let { type ->
                    { CatnipIcon(type = type, modifier = Modifier.size(20.dp), tint = color) }
                },
            )
        }
    }
}
