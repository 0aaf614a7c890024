/*
 * Share targets, each with a display name that ShareService puts into its unsupported-content
 * message.
 */
package com.zalvinia.nexus.core.share

enum class SharePlatform(val displayName: String) {
    Instagram("Instagram"),
    Snapchat("Snapchat"),
    TikTok("TikTok"),
    Messages("Messages"),
    CopyLink("Copy link"),
    Download("Download"),
    Report("Report"),
    Block("Block"),
}
