/*
 * Runs the device ID manager's bootstrap and discards any thrown failure.
 */
package com.zalvinia.nexus

suspend fun bootstrapDevice() {
    runCatching { AppRuntimeGraph.deviceIdManager.bootstrap() }
}
