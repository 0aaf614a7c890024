/*
 * Key function that returns null for every item, whatever it is.
 */
package com.zalvinia.nexus

import kotlin.jvm.internal.Lambda

object TemplateAssetPickerScreenNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override operator fun invoke(item: Any?): Void? = null
}
