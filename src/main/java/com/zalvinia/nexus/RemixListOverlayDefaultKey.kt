/*
 * A key function that returns null for every item it gets.
 */
package com.zalvinia.nexus

private class RemixListOverlayDefaultKey : Function1<Any, Void?> {
    override fun invoke(p0: Any) = null
}
