/*
 * A key function that returns null for any item it is given.
 */
package com.zalvinia.nexus

private class RemixNowOverlayDefaultKey : Function1<Any, Void?> {
    override fun invoke(p0: Any) = null
}
