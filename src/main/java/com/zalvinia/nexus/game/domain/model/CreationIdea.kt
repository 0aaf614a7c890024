package com.zalvinia.nexus.game.domain.model

/** A single creation idea. */
data class CreationIdea(val prompt: String, val type: String?)
