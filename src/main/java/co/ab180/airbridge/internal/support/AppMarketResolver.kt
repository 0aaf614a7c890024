/*
 * Looks up where the app came from: the installing package's name, and an app market identifier
 * taken from the option or, failing that, from manifest metadata. Both functions swallow failures
 * and return null instead of throwing.
 */
package co.ab180.airbridge.internal.support

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.os.Build
import co.ab180.airbridge.AirbridgeOption

internal object AppMarketResolver {
    private const val appMarketMetaKey = "co.ab180.airbridge.app_market_identifier"

    internal fun getInstallerPackageName2(context: Context): String? {
        return try {
            // Android R and later use getInstallSourceInfo; older versions fall back to the
            // deprecated getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSource: InstallSourceInfo =
                    context.packageManager.getInstallSourceInfo(context.packageName)
                installSource.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (_: Throwable) {
            null
        }
    }

    internal fun resolveAppMarketIdentifier(context: Context, option: AirbridgeOption): String? {
        var appMarket: String? = option.appMarketIdentifier
        // An empty identifier on the option counts as unset, so the manifest metadata key is read
        // instead.
        if (option.appMarketIdentifier.isEmpty()) {
            appMarket = try {
                val info: ApplicationInfo = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                )
                val metaData = info.metaData
                if (metaData.containsKey(appMarketMetaKey)) {
                    metaData.getString(appMarketMetaKey)
                } else {
                    return null
                }
            } catch (e: Exception) {
                // Any failed lookup, including an app with no metaData bundle, yields null.
                null
            }
        }
        return appMarket
    }
}
