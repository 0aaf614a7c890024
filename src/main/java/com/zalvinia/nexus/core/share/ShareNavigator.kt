package com.zalvinia.nexus.core.share

/** Navigation surface for opening sub-flows such as reporting. */
interface ShareNavigator {
    /**
     * Returns nothing; the opened report flow reports no outcome here.
     */
    fun openReport(target: ShareModerationTarget)
}
