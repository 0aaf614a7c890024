/*
 * Puts the given text on the system clipboard as a plain-text primary clip, replacing the current
 * clip; the clip label is fixed and never taken from the text.
 */
package com.zalvinia.nexus.core.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** [ShareClipboard] on the system clipboard; without a clipboard service the copy is skipped. */
class AndroidShareClipboard(
    private val context: Context,
) : ShareClipboard {
    override fun copy(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("Share link", text))
    }
}
