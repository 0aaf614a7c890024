/*
 * The kinds of asset that can be made: image or video.
 */
package com.zalvinia.nexus.game.presentation

enum class MakeAssetMode { Image, Video }
