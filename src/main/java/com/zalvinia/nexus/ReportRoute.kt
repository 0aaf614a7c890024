package com.zalvinia.nexus

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The report page of one game, user or comment: the reasons offered for the target's kind, one
 * selectable, and the submit button. A sent report closes the page.
 */
@Composable
fun ReportRoute(
    target: ReportTarget,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val viewModel = remember(target) { AppRuntimeGraph.createReportViewModel(target) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(state.didSubmit) {
        if (state.didSubmit) onBack()
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        CatnipNavBar(title = AppStrings.Share.moderation_report.get(context), onBack = onBack)
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            when {
                state.isLoading && state.reasons.isEmpty() -> CatnipLoader()
                state.reasons.isEmpty() -> CatnipEmptyState(
                    title = AppStrings.Status.loadError.get(context),
                    description = state.error,
                    buttonText = AppStrings.Common.retry.get(context),
                    onButtonClick = { viewModel.loadReasons() },
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    itemsIndexed(state.reasons, key = { _, reason -> reason.reasonCode }) { index, reason ->
                        val selected = state.selectedIndex == index
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { viewModel.selectReason(index) }
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Text(
                                text = reason.description,
                                style = MaterialTheme.typography.bodyLarge,
                                color = AppColors.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            Box(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clip(CircleShape)
                                    .border(1.5.dp, if (selected) AppColors.brandPrimary else AppColors.strokeSubtle, CircleShape)
                                    .padding(4.dp)
                                    .clip(CircleShape)
                                    .background(if (selected) AppColors.brandPrimary else AppColors.backgroundPage),
                            )
                        }
                    }
                }
            }
        }
        // A failed submit keeps the choice and shows the error above the button.
        if (state.reasons.isNotEmpty()) {
            state.error?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.semanticError,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
        }
        AppButton(
            onClick = { viewModel.submit() },
            text = AppStrings.Share.moderation_report.get(context),
            enabled = state.isSubmitEnabled,
            loading = state.isSubmitting,
            fillWidth = true,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
        )
    }
}
