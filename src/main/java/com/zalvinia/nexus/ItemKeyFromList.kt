/*
 * Maps a grid index to its item's key through a list lookup.
 */
package com.zalvinia.nexus

private class ItemKeyFromList(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
