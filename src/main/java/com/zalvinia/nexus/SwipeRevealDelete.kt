/*
 * Stacks a red layer holding an 80 dp Delete button under the row's content, and lets a horizontal
 * drag slide the content sideways to uncover it. One Animatable holds the offset and is shared by
 * three steps: the drag handler, the settle step when the finger lifts, and the reset after a
 * delete tap. Each of the helper functions that moves it is given the reveal width in pixels.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * A row that slides left under a horizontal drag to reveal a Delete button behind its end edge.
 * Tapping the button closes the row and calls [onDelete].
 */
@Composable
fun SwipeRevealDelete(
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The reveal distance in pixels matches the 80 dp button width, so a fully opened row uncovers
    // exactly the button.
    val revealPx = with(LocalDensity.current) { 80.dp.toPx() }
    val offsetX = remember { Animatable(0f) }
    Box {
        // matchParentSize sizes the red layer to the foreground row without letting it make the
        // Box any larger.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(AppColors.semanticError),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Box(
                modifier = Modifier
                    .width(80.dp)
                    .fillMaxHeight()
                    .clickable {
                        // The reset runs in its own coroutine and onDelete is called at once,
                        // without waiting for the row to slide back.
                        scope.launch { resetSwipeOffset(offsetX) }
                        onDelete()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = AppStrings.Common.delete.get(context),
                    color = AppColors.white,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Painted with the page background, so it hides the red layer until it moves; the offset
        // lambda reads the Animatable during layout, so a moving row is placed again without
        // recomposing.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .background(AppColors.backgroundPage)
                .draggable(
                    state = rememberDraggableState { delta ->
                        scope.launch { dragSwipeOffset(offsetX, delta, revealPx) }
                    },
                    orientation = Orientation.Horizontal,
                    onDragStopped = { settleSwipeOffset(offsetX, revealPx) },
                ),
        ) {
            content()
        }
    }
}
