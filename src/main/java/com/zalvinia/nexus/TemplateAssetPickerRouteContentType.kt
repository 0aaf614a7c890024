/*
 * Turns a grid index into a content type by calling contentType on items[index].
 */
package com.zalvinia.nexus

class TemplateAssetPickerRouteContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
