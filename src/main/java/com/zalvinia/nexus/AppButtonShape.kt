/*
 * Lists the three shapes a button can take: Capsule, Borderless and Icon.
 */
package com.zalvinia.nexus

enum class AppButtonShape {
    Capsule,
    Borderless,
    Icon
}
