/*
 * Preset crop aspect ratios, given as width over height with display labels; Free has none.
 */
package com.zalvinia.nexus

enum class CropRatio(val title: String, val ratio: Float?) {
    Free("Free", null),
    R1x1("1:1", 1f),
    R2x3("2:3", 2f / 3f),
    R3x2("3:2", 3f / 2f),
    R3x4("3:4", 3f / 4f),
    R4x3("4:3", 4f / 3f),
    R9x16("9:16", 9f / 16f),
    R16x9("16:9", 16f / 9f),
}
