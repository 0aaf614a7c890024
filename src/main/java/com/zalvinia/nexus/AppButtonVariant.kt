/*
 * Lists the three button styles: Primary, Secondary and Tertiary.
 */
package com.zalvinia.nexus

enum class AppButtonVariant {
    Primary,
    Secondary,
    Tertiary
}
