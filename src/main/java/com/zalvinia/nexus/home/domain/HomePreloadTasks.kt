/*
 * Fixed startup preload list holding only GameCreatedTemplate.
 */
package com.zalvinia.nexus.home.domain

object HomePreloadTasks {
    val startupTasks: List<HomePreloadTask> =
        listOf(HomePreloadTask.GameCreatedTemplate)
}
