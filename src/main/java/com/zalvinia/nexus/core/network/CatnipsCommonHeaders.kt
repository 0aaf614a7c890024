/*
 * Builds the headers sent with requests. Six values are fixed at construction, and language, time
 * zone and region are read fresh through their lambdas on every values() call.
 */
package com.zalvinia.nexus.core.network

class CatnipsCommonHeaders(
    platform: String,
    platformVersion: String,
    appBuildNumber: String,
    appVersionName: String,
    appDeviceId: String,
    appChannelName: String,
    private val acceptedLanguage: () -> String,
    private val timeZone: () -> String,
    private val systemRegion: () -> String,
) {
    /**
     * Built once, so these values stay the same for the object's lifetime.
     */
    private val fixedHeaders = mapOf(
        "x-platform" to platform,
        "x-platform-version" to platformVersion,
        "x-app-build-number" to appBuildNumber,
        "x-app-version-name" to appVersionName,
        "x-app-did" to appDeviceId,
        "x-app-channel-name" to appChannelName,
    )

    fun values(): Map<String, String> = fixedHeaders + mapOf(
        "Accept-Language" to acceptedLanguage(),
        "Time-zone" to timeZone(),
        "x-system-region" to systemRegion(),
    )
}
