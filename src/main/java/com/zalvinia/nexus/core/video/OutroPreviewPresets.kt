/*
 * Fixed preview presets whose labels repeat their crop sizes; fitInto only ever shrinks them, e.g.
 * 375x426 in a 300x600 area gives scale 0.8 and 300x340.8.
 */
package com.zalvinia.nexus.core.video

object OutroPreviewPresets {
    val all = listOf(
        OutroPreviewPreset("iPhone SE 3 (375x426)", 375.0, 426.0),
        OutroPreviewPreset("iPhone 13 mini (375x541)", 375.0, 541.0),
        OutroPreviewPreset("iPhone 14 (390x576)", 390.0, 576.0),
        OutroPreviewPreset("iPhone 14 Pro (393x572)", 393.0, 572.0),
        OutroPreviewPreset("iPhone 14 Plus (428x664)", 428.0, 664.0),
        OutroPreviewPreset("iPhone 14 Pro Max (430x652)", 430.0, 652.0),
        OutroPreviewPreset("iPhone 16 Pro (402x591)", 402.0, 591.0),
        OutroPreviewPreset("iPhone 16 Pro Max (440x673)", 440.0, 673.0),
    )
}
