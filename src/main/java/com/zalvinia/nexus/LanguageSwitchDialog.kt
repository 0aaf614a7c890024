/*
 * Presents a modal dialog that lets the user pick an app language or follow the system, holding
 * the pick in local state until Confirm. The pending value starts from currentLanguage and resets
 * whenever currentLanguage changes, because remember is keyed on it. Rows only update that pending
 * value. The two buttons end the interaction: Cancel through onDismiss and Confirm through
 * onLanguageSelected. The dialog never applies or stores a language itself, so the caller must do
 * both and must also close it.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.zalvinia.nexus.core.localization.AppLanguage
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Shows the follow-system row plus one row per supported language, with a single highlighted
 * choice. currentLanguage is the current setting and null means follow the system language; the
 * chosen value goes to onLanguageSelected only on Confirm.
 */
@Composable
fun LanguageSwitchDialog(
    currentLanguage: String?,
    onDismiss: () -> Unit,
    onLanguageSelected: (String?) -> Unit
) {
    // Every label below is resolved through AppStrings with this context.
    val context = LocalContext.current
    // null means the app follows the system language
    var selectedLanguage by remember(currentLanguage) { mutableStateOf(currentLanguage) }

    // Tapping outside or pressing back also calls onDismiss, so it behaves the same as Cancel.
    Dialog(onDismissRequest = onDismiss) {
        // The column has a fixed 320 dp width, 18 dp padding, and 16 dp gaps between title,
        // notice, options and buttons. It has no scroll modifier, so a long language list is not
        // scrollable here.
        Column(
            modifier = Modifier
                .width(320.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(AppColors.backgroundPage)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title fills the width and centers its text, although the column itself aligns
            // children to the start.
            Text(
                text = AppStrings.Dialog.appLanguageTitle.get(context),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
            // The restart notice is shown because a language change is described as taking effect
            // after a restart, not live in this dialog.
            Text(
                text = AppStrings.Dialog.appLanguageRestart.get(context),
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )

            // The option list has its own 10 dp spacing, tighter than the outer 16 dp.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                // The follow-system row is selected exactly when the pending value is null, so it
                // and a language row are never highlighted together.
                val followSystem = selectedLanguage == null
                // Selection is shown by background, border and dot colour only; this row and the
                // language rows share the same styling and should be changed together.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (followSystem) AppColors.brandSoft else AppColors.backgroundSubtle)
                        .border(
                            width = 1.dp,
                            color = if (followSystem) AppColors.brandDeep.copy(alpha = 0.35f) else AppColors.strokeSubtle,
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable { selectedLanguage = null }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) pushes the selection dot to the row's end.
                    Text(
                        AppStrings.Dialog.appLanguageFollowSystem.get(context),
                        modifier = Modifier.weight(1f),
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The dot is an 18 dp circle, filled with brandPrimary when selected and
                    // backgroundSecondary otherwise, with no border or check mark.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(if (followSystem) AppColors.brandPrimary else AppColors.backgroundSecondary)
                    )
                }

                // Every language row compares against the same pending value, so at most one row
                // is marked selected; a value of currentLanguage not in the list leaves no row
                // highlighted.
                AppLanguage.supported.forEach { option ->
                    val selected = selectedLanguage == option
                    // Rows follow the order of AppLanguage.supported. Selection compares by
                    // equality, so a duplicate entry would draw two rows that highlight together.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (selected) AppColors.brandSoft else AppColors.backgroundSubtle)
                            .border(
                                width = 1.dp,
                                color = if (selected) AppColors.brandDeep.copy(alpha = 0.35f) else AppColors.strokeSubtle,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .clickable { selectedLanguage = option }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label comes from AppLanguage.displayName, not from AppStrings, so it
                        // does not use this dialog's context.
                        Text(
                            AppLanguage.displayName(option),
                            modifier = Modifier.weight(1f),
                            color = AppColors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Box(
                            modifier = Modifier
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(if (selected) AppColors.brandPrimary else AppColors.backgroundSecondary)
                        )
                    }
                }
            }

            // Each button takes weight(1f), so Cancel and Confirm split the width equally with a
            // 12 dp gap.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel discards the pending choice by calling onDismiss without reporting any
                // selection.
                AlertActionButton(
                    text = AppStrings.Dialog.cancel.get(context),
                    containerColor = Color.Black.copy(alpha = 0.06f),
                    contentColor = AppColors.textPrimary,
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f)
                )
                // Passes the pending choice, which may be null for follow-system, and may equal
                // currentLanguage if the user changed nothing; the dialog does not close itself
                // here, so the caller decides whether to dismiss.
                AlertActionButton(
                    text = AppStrings.Dialog.confirm.get(context),
                    containerColor = AppColors.textPrimary,
                    contentColor = AppColors.white,
                    onClick = { onLanguageSelected(selectedLanguage) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
