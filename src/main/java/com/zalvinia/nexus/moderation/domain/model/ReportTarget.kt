/*
 * Names the subject of a report by kind and id; each kind holds a lowercase string, e.g. Comment
 * holds "comment".
 */
package com.zalvinia.nexus.moderation.domain.model

data class ReportTarget(
    val kind: Kind,
    val id: String,
) {
    enum class Kind(val routeValue: String) {
        Game("game"),
        Comment("comment"),
        User("user"),
    }
}
