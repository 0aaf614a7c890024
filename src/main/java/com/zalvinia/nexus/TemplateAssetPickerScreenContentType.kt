/*
 * Adapts a per-item content-type function into an index-based one for lazy lists by looking up
 * items[index].
 */
package com.zalvinia.nexus

import kotlin.jvm.internal.Lambda

class TemplateAssetPickerScreenContentType<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
