/*
 * Supplies a content type that ignores its item and always returns null.
 */
package com.zalvinia.nexus

object BlocklistDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
