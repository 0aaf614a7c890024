/*
 * Starts an activity viewing the url in a new task, returning true only if startActivity returns
 * without throwing; any throwable is logged under tag, and a null or empty url returns false.
 */
package co.ab180.airbridge.internal.support

import android.content.Context
import android.content.Intent
import co.ab180.airbridge.core.common.extension.toUri
import co.ab180.airbridge.core.common.log.AbTimber

internal fun openUrl(context: Context, url: String?, tag: String?): Boolean {
    var success = false
    if (url.isNullOrEmpty().not()) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, url!!.toUri()).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
            success = true
        } catch (t: Throwable) {
            AbTimber.getTree(tag).w(t)
        }
    }
    return success
}
