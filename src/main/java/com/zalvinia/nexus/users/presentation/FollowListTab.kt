/*
 * Names the two tabs of a follow list: followers and following.
 */
package com.zalvinia.nexus.users.presentation

enum class FollowListTab { Followers, Following }
