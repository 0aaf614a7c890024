/*
 * A plain two-value enum with no behavior of its own.
 */
package com.zalvinia.nexus

/** Lets a caller draw an [AppButton] in a given interaction state, whatever the real touch is. */
enum class ForceButtonInteraction {
    None,
    Pressed,
}
