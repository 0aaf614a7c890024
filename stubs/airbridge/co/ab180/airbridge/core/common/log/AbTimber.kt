// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.log

import timber.log.Timber

/** The SDK's logger: a Timber tree under the given tag, or untagged without one. */
object AbTimber {
    fun getTree(tag: String?): Timber.Tree = if (tag.isNullOrEmpty()) Timber.asTree() else Timber.tag(tag)
}
