/*
 * Pairs a user id with the follow-list tab to open first.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.users.presentation.FollowListTab

data class FollowListTarget(
    val userId: String,
    val initialTab: FollowListTab
)
