/*
 * Maps a list index to the key computed from items[i].
 */
package com.zalvinia.nexus

class PhotoRowItemsKey(val key: (Any) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
