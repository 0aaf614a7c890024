/*
 * Key function that returns null for every item it receives.
 */
package com.zalvinia.nexus

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(rowItem: Any?) = null
}
