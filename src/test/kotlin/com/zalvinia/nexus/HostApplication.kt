/*
 * Prepares the app as Robolectric hosts it for every test. A single backend replacement starts
 * lazily on a free local port. Before anything else reads it, onCreate points the developer
 * API-host preference at that server. It then creates the manifest's content providers by hand
 * and, under native graphics, warms the image decoder on the main thread. It registers a plain
 * ComponentActivity and only then hands over to NexusApplication.onCreate.
 */
package com.zalvinia.nexus

import android.content.ComponentName
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.zalvinia.nexus.stubs.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/** One backend replacement for the whole test run, on a free port of this machine. */
object TestBackend {
    /**
     * Port 0 lets the operating system pick a free port. Being lazy, the server starts on first
     * use and is then shared by every test in the same JVM, so its url stays the same for all of
     * them.
     */
    val server: BackendServer by lazy { BackendServer.start(0, stepDelayMs = 20) }
}

/**
 * The app as Robolectric hosts it: the developer API-host setting points at the backend
 * replacement, and the manifest's providers start before onCreate, as the platform does. Compose
 * screen tests host their content in a plain ComponentActivity, as Compose's test manifest declares.
 * Under native graphics one picture is decoded from a file here, on the main thread: the native
 * runtime fills its JNI class cache on first use through one shared JNIEnv slot, so two covers
 * that Coil first decodes at once on worker threads could abort the whole test run.
 */
class HostApplication : NexusApplication() {
    override fun onCreate() {
        // commit() writes synchronously, so the host is stored before the providers and
        // super.onCreate below can read it.
        getSharedPreferences("catnips_developer", MODE_PRIVATE).edit()
            .putString("api_host", TestBackend.server.url).commit()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "$packageName.FacebookInitProvider")
        // FileProvider gets an explicit ProviderInfo because it reads its paths resource from the
        // meta-data and refuses a provider that does not grant URI permissions.
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().also {
            it.authority = "$packageName.fileprovider"
            it.packageName = packageName
            it.applicationInfo = applicationInfo
            it.grantUriPermissions = true
            it.metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_paths) }
        })
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val picture = File(cacheDir, "first-decode.png")
            picture.outputStream().use {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(picture))
        }
        // Without this entry the package manager does not resolve ComponentActivity, and the
        // screen tests' Compose rules cannot launch it.
        shadowOf(packageManager).addActivityIfNotPresent(ComponentName(this, ComponentActivity::class.java))
        // super.onCreate runs last, so the app starts with the stored host and the providers
        // already in place.
        super.onCreate()
    }
}
