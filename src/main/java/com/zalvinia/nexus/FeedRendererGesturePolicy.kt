/*
 * Classifies a pan over the feed renderer as feed scrolling, WebView scrolling or not yet decided,
 * and decides whether a drag flips to the next or previous page. Thresholds are kept in dp and
 * scaled by the caller's density into pixels. panDecision checks velocity before displacement, and
 * proxyPageSwitchDirection accepts either a long vertical drag or a shorter fast flick.
 */
package com.zalvinia.nexus

import kotlin.math.abs
import kotlin.math.max

internal object FeedRendererGesturePolicy {
    private const val VELOCITY_VERTICAL_DOMINANCE_RATIO = 1.15f
    private const val TRANSLATION_VERTICAL_DOMINANCE_RATIO = 1.25f
    private const val MIN_VERTICAL_VELOCITY_DP_PER_SECOND = 300f
    private const val MIN_VERTICAL_DISPLACEMENT_DP = 18f
    private const val RENDERER_PRIORITY_COOLDOWN_MS = 900L
    private const val MIN_OBSERVED_RENDERER_TOUCH_DURATION_FOR_COOLDOWN_MS = 180L
    private const val PROXY_TRIGGER_VERTICAL_DISPLACEMENT_FRACTION = 0.36f
    private const val PROXY_MIN_TRIGGER_VERTICAL_DISPLACEMENT_DP = 150f
    private const val PROXY_TRIGGER_VERTICAL_VELOCITY_DP_PER_SECOND = 1_100f
    private const val PROXY_TRIGGER_FLICK_MIN_DISPLACEMENT_FRACTION = 0.20f
    private const val PROXY_MIN_TRIGGER_FLICK_DISPLACEMENT_DP = 96f
    private const val PROXY_VERTICAL_DOMINANCE_RATIO = 1.30f

    fun panDecision(
        translationX: Float,
        translationY: Float,
        velocityX: Float,
        velocityY: Float,
        density: Float,
    ): FeedRendererPanDecision {
        val absTx = abs(translationX)
        val absTy = abs(translationY)
        val absVx = abs(velocityX)
        val absVy = abs(velocityY)
        val minVerticalVelocity = MIN_VERTICAL_VELOCITY_DP_PER_SECOND * density

        // At density 2 the threshold is 600 px/s; vy 800 and vx 500 give 800 > 575, so Feed.
        if (absVy >= minVerticalVelocity && absVy > absVx * VELOCITY_VERTICAL_DOMINANCE_RATIO) {
            return FeedRendererPanDecision.Feed
        }
        // A fast move that is not vertical enough, such as vx 700 and vy 650, goes to the WebView.
        if (max(absVx, absVy) >= minVerticalVelocity) {
            return FeedRendererPanDecision.WebView
        }

        val minVerticalDisplacement = MIN_VERTICAL_DISPLACEMENT_DP * density
        // Slow moves are judged by distance: at density 2 one axis must reach 36 px, and ty 40
        // with tx 30 gives 40 > 37.5, so Feed.
        if (max(absTx, absTy) >= minVerticalDisplacement) {
            return if (absTy > absTx * TRANSLATION_VERTICAL_DOMINANCE_RATIO) {
                FeedRendererPanDecision.Feed
            } else {
                FeedRendererPanDecision.WebView
            }
        }

        // Small slow moves stay Undecided, so the caller can ask again with later values.
        return FeedRendererPanDecision.Undecided
    }

    fun rendererPriorityCooldownMs(): Long =
        RENDERER_PRIORITY_COOLDOWN_MS

    /**
     * True only when the touch lasted at least 180 ms.
     */
    fun shouldKeepActiveRendererTouchPrioritizedToWebView(durationMs: Long): Boolean =
        durationMs >= MIN_OBSERVED_RENDERER_TOUCH_DURATION_FOR_COOLDOWN_MS

    fun proxyPageSwitchDirection(
        translationX: Float,
        translationY: Float,
        velocityX: Float,
        velocityY: Float,
        rendererHeightPx: Int,
        density: Float,
    ): FeedRendererPageSwitchDirection? {
        val absoluteTranslationX = abs(translationX)
        val absoluteTranslationY = abs(translationY)
        val absoluteVelocityX = abs(velocityX)
        val absoluteVelocityY = abs(velocityY)
        // A negative height counts as zero, so only the dp minimums apply.
        val pageHeightPx = rendererHeightPx.coerceAtLeast(0).toFloat()
        // Example: a 2000 px page at density 2 needs max(300, 720) = 720 px of vertical travel.
        val verticalDisplacementThresholdPx = max(
            PROXY_MIN_TRIGGER_VERTICAL_DISPLACEMENT_DP * density,
            pageHeightPx * PROXY_TRIGGER_VERTICAL_DISPLACEMENT_FRACTION,
        )
        val shouldTurnByDisplacement =
            absoluteTranslationY >= verticalDisplacementThresholdPx &&
                absoluteTranslationY > absoluteTranslationX * PROXY_VERTICAL_DOMINANCE_RATIO
        // The same page needs max(192, 400) = 400 px of travel plus 2200 px/s of vertical velocity
        // to count as a flick.
        val flickDisplacementThresholdPx = max(
            PROXY_MIN_TRIGGER_FLICK_DISPLACEMENT_DP * density,
            pageHeightPx * PROXY_TRIGGER_FLICK_MIN_DISPLACEMENT_FRACTION,
        )
        val velocityThreshold = PROXY_TRIGGER_VERTICAL_VELOCITY_DP_PER_SECOND * density
        val shouldTurnByVelocity =
            absoluteTranslationY >= flickDisplacementThresholdPx &&
                absoluteVelocityY >= velocityThreshold &&
                absoluteVelocityY > absoluteVelocityX * PROXY_VERTICAL_DOMINANCE_RATIO
        if (!shouldTurnByDisplacement && !shouldTurnByVelocity) return null
        // When a flick qualified, the velocity sign decides the direction. Negative values mean
        // upward movement, which gives Next.
        val directionalSignal = if (shouldTurnByVelocity) velocityY else translationY
        return if (directionalSignal < 0f) {
            FeedRendererPageSwitchDirection.Next
        } else {
            FeedRendererPageSwitchDirection.Previous
        }
    }
}
