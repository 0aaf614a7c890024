/*
 * Enumerates three browse sections; declaration order sets each constant's ordinal.
 */
package com.zalvinia.nexus

enum class BrowseSection {
    Selfies,
    Recents,
    UsedOften,
}
