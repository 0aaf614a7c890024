/*
 * Wraps Material 3's PullToRefreshBox in the app's colours and lays out content in the box's
 * BoxScope. The box and the custom indicator share one remembered pull state, so the indicator
 * follows the drag. The caller owns isRefreshing and must set it back to false once the refresh
 * started by onRefresh ends, or the indicator stays.
 */
package com.zalvinia.nexus.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Pull-to-refresh container: pulling the content down calls [onRefresh], and the indicator stays
 * while [isRefreshing] is true. [topClearance] moves the indicator below a bar drawn over the top.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatnipPullRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    topClearance: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // The same state object must go to both the box and the indicator, or the indicator would not
    // track the pull.
    val state = rememberPullToRefreshState()
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        state = state,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = state,
                isRefreshing = isRefreshing,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = topClearance),
                containerColor = AppColors.backgroundPage,
                color = AppColors.textPrimary,
            )
        },
        content = content,
    )
}
