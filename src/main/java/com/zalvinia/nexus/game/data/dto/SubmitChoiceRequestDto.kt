/*
 * Serializable request body pairing a list of answers with a decide-for-me flag.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * decideForMe is written and read under the JSON key decide_for_me.
 */
@Serializable
data class SubmitChoiceRequestDto(
    val answers: List<SubmitChoiceAnswerDto>,
    @SerialName("decide_for_me") val decideForMe: Boolean,
)
