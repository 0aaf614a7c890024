/*
 * Enumerates home preload tasks; GameCreatedTemplate is its only entry.
 */
package com.zalvinia.nexus.home.domain

enum class HomePreloadTask {
    GameCreatedTemplate,
}
