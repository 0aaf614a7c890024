/*
 * Identifies the crop-rectangle corner being dragged, a whole-box move, or none.
 */
package com.zalvinia.nexus

enum class CropHandle {
    None,
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight,
    Move,
}
