/*
 * Page position, totals and a more-pages flag for a paged feed.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedPagination(
    val page: Int,
    val limit: Int,
    val total: Int,
    val totalPages: Int,
    val hasMoreCurrent: Boolean
) {
    /**
     * Set once from hasMoreCurrent, but left out of equals, hashCode and toString.
     */
    val hasMore: Boolean = hasMoreCurrent
}
