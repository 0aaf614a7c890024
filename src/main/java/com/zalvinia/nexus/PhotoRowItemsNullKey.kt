/*
 * Function object that ignores its argument and always returns null.
 */
package com.zalvinia.nexus

object PhotoRowItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
