/*
 * Pairs each sound tab with the lowercase string held in apiType.
 */
package com.zalvinia.nexus.game.presentation

enum class SoundTab(val apiType: String) {
    Fx("fx"),
    Music("music")
}
