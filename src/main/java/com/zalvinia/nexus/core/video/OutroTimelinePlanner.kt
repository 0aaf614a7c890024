/*
 * Places every outro cue at a fixed offset, in seconds, from where the source clip ends.
 */
package com.zalvinia.nexus.core.video

object OutroTimelinePlanner {
    fun build(sourceEndSeconds: Double): OutroTimeline {
        require(sourceEndSeconds >= 0.0) { "Source end cannot be negative" }
        // Starts 0.04 s before the source ends so it overlaps the last frames; an end of 5.0 gives
        // 4.96.
        val overlayStart = sourceEndSeconds - 0.04
        val creamFadeStart = sourceEndSeconds
        val phaseAStart = sourceEndSeconds + 0.1
        // Chains on phase A; for an end of 5.0: phase A 5.1, clip 5.5, sticker 5.7, impact 5.92.
        val clipStart = phaseAStart + 0.35 + 0.05
        val stickerStart = clipStart + 0.2
        val impactStart = stickerStart + 0.22
        // Tied to the source end, not to the chain, so with an end of 5.0 it lands at 5.35, before
        // the clip.
        val headerStart = sourceEndSeconds + 0.35
        return OutroTimeline(
            overlayStart = overlayStart,
            creamFadeStart = creamFadeStart,
            phaseAStart = phaseAStart,
            clipStart = clipStart,
            stickerStart = stickerStart,
            impactStart = impactStart,
            headerStart = headerStart,
        )
    }
}
