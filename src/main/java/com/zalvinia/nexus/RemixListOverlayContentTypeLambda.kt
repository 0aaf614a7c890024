/*
 * Turns a per-item contentType function into an index-based one by looking up items[p0].
 */
package com.zalvinia.nexus

internal class RemixListOverlayContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(p0: Int) = contentType(items[p0])
}
