/*
 * Lists the two media-sharing modes, a snapshot or a recording.
 */
package com.zalvinia.nexus

enum class ShareMediaMode {
    Snapshot,
    Record,
}
