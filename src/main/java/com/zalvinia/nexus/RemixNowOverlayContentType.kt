/*
 * Adapts a per-item content type function to grid item indices.
 */
package com.zalvinia.nexus

private class RemixNowOverlayContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(index: Int): Any = contentType(items[index])
}
