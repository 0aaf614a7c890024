/*
 * Lists the local sound tabs, each resolving its localized title from a string resource through a
 * Context.
 */
package com.zalvinia.nexus

import android.content.Context

import com.zalvinia.nexus.core.localization.R

enum class SoundsLocalTab(private val titleRes: Int) {
    Fx(R.string.game_fxSounds),
    Music(R.string.game_music),
    Assets(R.string.game_assets);

    fun title(context: Context): String {
        return context.getString(titleRes)
    }
}
