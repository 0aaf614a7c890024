/*
 * Stacks an indeterminate ring and the logo in one centred Box. Both sizes are parameters, so
 * catSize must stay below size for the logo to show inside the ring.
 */
package com.zalvinia.nexus.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.AppIcons
import com.zalvinia.nexus.ui.theme.AppColors

/** The app's loading indicator: a spinning ring around the cat logo. */
@Composable
fun CatnipLoader(
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    catSize: Dp = 24.dp,
) {
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        // The ring fills the whole box with a 2 dp stroke; with the defaults, a 40 dp ring around
        // a 24 dp logo leaves (40 − 24) / 2 = 8 dp on each side.
        CircularProgressIndicator(
            modifier = Modifier.size(size),
            strokeWidth = 2.dp,
            color = AppColors.textPrimary,
            trackColor = AppColors.strokeWeak,
        )
        Image(
            painter = painterResource(AppIcons.logoCatnip),
            contentDescription = null,
            modifier = Modifier.size(catSize),
        )
    }
}
