/*
 * Adapts a per-item key function into an index-based one that returns the key of items[index].
 */
package com.zalvinia.nexus

import kotlin.jvm.internal.Lambda

class TemplateAssetPickerScreenKey<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Lambda<Any>(1), Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
