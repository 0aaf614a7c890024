/*
 * Draws a compact icon-and-count control: a Row holding a CatnipIcon and a one-line label. The Row
 * is clickable only when a handler is given, and accessibility services read it as the icon type's
 * enum name followed by the label.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Icon with its count beside it (like, comment). A null onClick leaves the metric inert; a selected
 * metric shows the icon's selected form in its own colours.
 */
@Composable
fun ActionMetric(
    iconType: TabIconType,
    label: String,
    onClick: (() -> Unit)?,
    selected: Boolean = false,
    horizontalPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here: clickable sits outside the padding, so the touch target covers
    // the padded area. The content description joins the enum constant's name, a space and the
    // label; for example, label "12" reads as that name followed by " 12".
    Row(
        modifier = modifier
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics { contentDescription = "${iconType.name} $label" }
            .padding(horizontal = horizontalPadding, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null tint when selected lets CatnipIcon keep the selected form's own colours; an
        // unselected icon is always tinted with the primary text colour.
        CatnipIcon(
            type = iconType,
            modifier = Modifier.size(22.dp),
            selected = selected,
            tint = if (selected) null else AppColors.textPrimary,
        )
        // maxLines = 1 keeps a long count on one line beside the icon, and the 4dp start padding
        // is the only gap between icon and count.
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp),
            style = MaterialTheme.typography.labelLarge,
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
