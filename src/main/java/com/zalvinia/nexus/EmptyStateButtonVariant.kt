/*
 * Lists the two empty-state button styles: Tertiary and Primary.
 */
package com.zalvinia.nexus

enum class EmptyStateButtonVariant {
    Tertiary,
    Primary
}
