package com.zalvinia.nexus.core.share

/** Minimal clipboard abstraction so the coordinator stays platform-agnostic. */
fun interface ShareClipboard {
    /**
     * Fire-and-forget: no result is returned, so a failed copy cannot be reported.
     */
    fun copy(text: String)
}
