/*
 * Turns a per-item key function into an index-based one by looking up items[p0].
 */
package com.zalvinia.nexus

internal class RemixListOverlayKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(p0: Int) = key(items[p0])
}
