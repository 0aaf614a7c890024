package com.zalvinia.nexus.core.share

/** A content target identifying what is being reported. */
data class ShareModerationTarget(val kind: Kind, val id: String) {
    /**
     * routeValue is the lowercase string used in report routes.
     */
    enum class Kind(val routeValue: String) {
        Game("game"),
        Comment("comment"),
        User("user"),
    }
}
