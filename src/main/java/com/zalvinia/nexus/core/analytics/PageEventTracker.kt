/*
 * Keeps an ordered stack of shown pages and reports enter_page when a page is first pushed or
 * returns to the top. For a returning page, willAppear must run before didAppear so that the page
 * then on top is kept as its previous page.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 页面级进入事件追踪器，使用独立的栈帧 ID 区分页面条目。
 */
class PageEventTracker(private val reporter: AnalyticsReporter) {
    private val stack = mutableListOf<PageEntry>()
    /**
     * Maps a page id to the top page name seen in willAppear; didAppear consumes it and removal
     * clears it.
     */
    private val storedPreviousPages = mutableMapOf<String, String?>()

    val visiblePages: List<PageEntry>
        get() = stack.toList()

    fun willAppear(pageId: String) {
        if (stack.any { it.id == pageId }) {
            // Only pages already on the stack are recorded; a new page gets no entry here.
            storedPreviousPages[pageId] = stack.lastOrNull()?.pageName
        }
    }

    /**
     * 记录页面进入。
     *
     * [isNewPage] 为 true 表示 [pageId] 首次入栈：上报 `enter_page` 并压栈；
     * 若该 ID 已在栈中则忽略。
     *
     * [isNewPage] 为 false 表示返回已有页面：把该条目移到栈顶并上报 `enter_page`，
     * 前一页取自 [willAppear] 记录的值。
     *
     * @return [PageTransition] 如果本次调用真正触发了页面进入；否则 `null`。
     */
    fun didAppear(pageId: String, pageName: String, isNewPage: Boolean): PageTransition? {
        require(pageId.isNotBlank()) { "Page id must not be blank." }
        require(pageName.isNotBlank()) { "Page name must not be blank." }

        if (isNewPage) {
            if (stack.any { it.id == pageId }) return null
            val previous = stack.lastOrNull()?.pageName
            reportEnterPage(pageName, previous)
            stack.add(PageEntry(pageId, pageName))
            return PageTransition(pageName, previous)
        }

        val index = stack.indexOfFirst { it.id == pageId }
        if (index == -1) return null

        // Example: stack [A, B] after willAppear(A) stored B becomes [B, A] and is reported with
        // previous_page B; without willAppear, previous is null and is sent empty.
        val entry = stack.removeAt(index)
        val previous = storedPreviousPages.remove(pageId)
        reportEnterPage(entry.pageName, previous)
        stack.add(entry)
        return PageTransition(entry.pageName, previous)
    }

    fun didDisappear(pageId: String, isRemovedFromStack: Boolean) {
        if (!isRemovedFromStack) return
        stack.removeAll { it.id == pageId }
        storedPreviousPages.remove(pageId)
    }

    private fun reportEnterPage(currentPage: String, previousPage: String?) {
        reporter.report(
            name = "enter_page",
            parameters = mapOf(
                "page_name" to currentPage,
                "previous_page" to (previousPage ?: ""),
            ),
        )
    }
}
