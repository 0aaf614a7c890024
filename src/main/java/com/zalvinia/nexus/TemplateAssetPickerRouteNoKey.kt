/*
 * A key selector that returns null for every item and ignores its argument.
 */
package com.zalvinia.nexus

object TemplateAssetPickerRouteNoKey : Function1<Any?, Any?> {
    override operator fun invoke(it: Any?): Any? = null
}
