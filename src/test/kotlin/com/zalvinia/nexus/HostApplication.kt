package com.zalvinia.nexus

import android.content.ComponentName
import android.content.pm.ProviderInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.zalvinia.nexus.stubs.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** One backend replacement for the whole test run, on a free port of this machine. */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(0, stepDelayMs = 20) }
}

/**
 * The app as Robolectric hosts it: the developer API-host setting points at the backend
 * replacement, and the manifest's providers start before onCreate, as the platform does. Compose
 * screen tests host their content in a plain ComponentActivity, as Compose's test manifest declares.
 */
class HostApplication : NexusApplication() {
    override fun onCreate() {
        getSharedPreferences("catnips_developer", MODE_PRIVATE).edit()
            .putString("api_host", TestBackend.server.url).commit()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "$packageName.FacebookInitProvider")
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().also {
            it.authority = "$packageName.fileprovider"
            it.packageName = packageName
            it.applicationInfo = applicationInfo
            it.grantUriPermissions = true
            it.metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_paths) }
        })
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        shadowOf(packageManager).addActivityIfNotPresent(ComponentName(this, ComponentActivity::class.java))
        super.onCreate()
    }
}
