/*
 * Pairs a question with its chosen answers, serialized under their own property names.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitChoiceAnswerDto(
    val question: String,
    val answers: List<String>,
)
