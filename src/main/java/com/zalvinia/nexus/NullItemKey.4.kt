/*
 * A key function that returns null for any item it receives.
 */
package com.zalvinia.nexus

private class NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
