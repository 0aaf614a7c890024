/*
 * Sets up the process before any activity runs: locale on the base context first, then logging,
 * language, the runtime graph and ad attribution in that order.
 */
package com.zalvinia.nexus

import android.app.Application
import android.content.Context
import com.zalvinia.nexus.analytics.AdAttribution
import com.zalvinia.nexus.core.localization.LocalizationCore
import com.zalvinia.nexus.core.localization.LocalizationManager
import timber.log.Timber

/** Starts what the app's objects leave to the process: language, logging, the runtime graph, ads. */
open class NexusApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalizationCore.attachBaseContext(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Without developer tools no tree is planted, so Timber calls log nothing.
        if (BuildConfig.DEVELOPER_TOOLS) Timber.plant(Timber.DebugTree())
        LocalizationManager(this).bootstrap()
        AppRuntimeGraph.initialize(this)
        AdAttribution.initialize(this)
    }
}
