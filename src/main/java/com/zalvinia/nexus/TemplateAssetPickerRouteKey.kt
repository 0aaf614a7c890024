/*
 * Turns a grid index into a key by calling key on items[index].
 */
package com.zalvinia.nexus

class TemplateAssetPickerRouteKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
