/*
 * Adapts a per-item key function to grid item indices.
 */
package com.zalvinia.nexus

private class RemixNowOverlayKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
