/*
 * Maps each ShareLaunchRequest variant to one Android intent, starts it from the given context and
 * turns the outcome into a ShareResult. canOpen is a separate probe that asks the package manager
 * whether any activity would handle a URI, so callers can check before launching. Every started
 * intent gets FLAG_ACTIVITY_NEW_TASK because the context need not be an activity, and intents
 * carrying a media URI also grant read permission so the receiving app can open it.
 */
package com.zalvinia.nexus.core.share

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The platform side of [ShareLauncher]: each launch request becomes one activity intent. Without
 * a Snapchat or TikTok SDK in the app, SDK-backed media posts report Unsupported.
 */
class AndroidShareLauncher(
    private val context: Context,
) : ShareLauncher {

    override fun canOpen(uri: String): Boolean {
        val parsed = Uri.parse(uri)
        // "sms:" has no activity for VIEW on most devices, so it is asked with SENDTO.
        val intent = if (parsed.scheme == "sms") Intent(Intent.ACTION_SENDTO, parsed) else Intent(Intent.ACTION_VIEW, parsed)
        // A query that throws is reported as not openable instead of propagating to the caller.
        return runCatching { context.packageManager.queryIntentActivities(intent, 0).isNotEmpty() }.getOrDefault(false)
    }

    override suspend fun launch(request: ShareLaunchRequest): ShareResult {
        val intent = when (request) {
            is ShareLaunchRequest.OpenUrl -> Intent(Intent.ACTION_VIEW, Uri.parse(request.url))
            is ShareLaunchRequest.Message -> messageIntent(request)
            is ShareLaunchRequest.StoryPasteboard -> Intent(Intent.ACTION_VIEW, Uri.parse(request.url)).apply {
                val media = Uri.parse(request.mediaUri)
                putExtra(request.pasteboardKey, media)
                // The media URI goes in both as an extra under the pasteboard key and as clip
                // data; the clip data is what the read-permission flag applies to.
                clipData = ClipData.newRawUri(request.pasteboardKey, media)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            is ShareLaunchRequest.SdkMedia ->
                return ShareResult.Unsupported("${request.platform.displayName} SDK is not integrated")
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            ShareResult.Success
        } catch (e: ActivityNotFoundException) {
            // No activity accepted the intent, which is how a missing target app shows up.
            ShareResult.NotInstalled
        } catch (e: Exception) {
            ShareResult.Failed(e.message ?: "Launch failed", e)
        }
    }

    // A plain text goes to the SMS app; an attachment goes out as a send with a stream.
    private fun messageIntent(request: ShareLaunchRequest.Message): Intent {
        val attachment = request.attachmentUri
            ?: return Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")).apply {
                putExtra("sms_body", request.body.orEmpty())
            }
        val media = Uri.parse(attachment)
        return Intent(Intent.ACTION_SEND).apply {
            type = if (attachment.endsWith(".mp4", ignoreCase = true)) "video/mp4" else "image/*"
            putExtra(Intent.EXTRA_STREAM, media)
            request.body?.let { putExtra("sms_body", it) }
            clipData = ClipData.newRawUri("attachment", media)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
