/*
 * Turns one raw chat message string, expected to hold a JSON object, into a GameChatMessageUi for
 * the game chat screen. Bad input never throws: each field comes from a private extractor that
 * tries several key names or nested objects in a fixed order and takes the first present,
 * non-blank value. The extractors rest on small typed accessors at the bottom, which return null
 * or an empty list instead of failing on a missing or mistyped value. The choice, design and
 * generation cards are built only from their own nested objects, while the display text can borrow
 * their titles.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameStatus
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/**
 * The index only matters when no message_id or id is found. For example, the non-JSON string
 * "hello" at index 3 gets the id "<hashCode>-3", the text "Conversation update", isUser false and
 * no blocks.
 */
fun String.toGameChatMessageUi(
    index: Int,
): GameChatMessageUi {
    // runCatching covers both malformed text and valid JSON that is not an object, such as an
    // array; either way json is null and every field falls back to its default.
    val json = runCatching { Json.parseToJsonElement(this).jsonObject }.getOrNull()
    return GameChatMessageUi(
        id =
            json?.stringValue("message_id")
                ?: json?.stringValue("id")
                ?: "${hashCode()}-$index",
        text =
            json?.conversationDisplayText()
                .orEmpty()
                .ifBlank { "Conversation update" },
        isUser = json?.isUserMessage() == true,
        blocks = json?.parseChatBlocks().orEmpty(),
        timestamp = json?.timestampValue(),
        gameId = json?.gameIdValue(),
        gameStatus = json?.gameStatusValue(),
        currentVersion = json?.versionValue(),
        gameTitle = json?.gameTitleValue(),
        gameCoverUrl = json?.objectValue("game")?.stringValue("cover_url"),
        gameHtmlUrl = json?.objectValue("game")?.stringValue("html_url"),
        choice = json?.choiceValue(),
        design = json?.designValue(),
        generation = json?.generationValue(),
        isThinking = json?.isThinkingMessage() == true,
        thinkingTitle = json?.objectValue("thinking")?.stringValue("title"),
        thinkingDetail = json?.objectValue("thinking")?.stringValue("content"),
    )
}

/**
 * The root message_type wins, then the one in the agent object, then the one in the message
 * object.
 */
private fun JsonObject.messageTypeValue(): String? =
    stringValue("message_type")
        ?: objectValue("agent")?.stringValue("message_type")
        ?: objectValue("message")?.stringValue("message_type")

/**
 * Trimming and lowercasing let " Thinking " match.
 */
private fun JsonObject.isThinkingMessage(): Boolean =
    messageTypeValue()?.trim()?.lowercase() == "thinking"

/**
 * The nested game.title takes precedence over the flat game_title.
 */
private fun JsonObject.gameTitleValue(): String? =
    objectValue("game")?.stringValue("title")
        ?: stringValue("game_title")

/**
 * Returns null unless at least one usable question survives or the phase is thinking, so a
 * thinking card may have no questions. Questions without question text and options without a label
 * are dropped.
 */
private fun JsonObject.choiceValue(): GameChatChoiceUi? {
    val choice = objectValue("choice") ?: return null
    val questions =
        choice.arrayValue("questions").mapNotNull { questionElement ->
            val questionJson = questionElement.jsonObjectOrNull() ?: return@mapNotNull null
            val question = questionJson.stringValue("question") ?: return@mapNotNull null
            val options =
                questionJson.arrayValue("options").mapNotNull { optionElement ->
                    val optionJson = optionElement.jsonObjectOrNull() ?: return@mapNotNull null
                    val label = optionJson.stringValue("label") ?: return@mapNotNull null
                    // The value defaults to the label, so {"label":"Yes"} gives value "Yes" and
                    // text "Yes".
                    GameChatChoiceOptionUi(
                        value = optionJson.stringValue("value") ?: label,
                        text = label,
                    )
                }
            GameChatChoiceQuestionUi(
                title = question,
                options = options,
            )
        }
    val phase = choice.stringValue("phase")?.lowercase()
    val isThinking = phase == "thinking"
    if (questions.isEmpty() && !isThinking) {
        return null
    }
    // A finished choice sets currentQuestionIndex one past the last question, for example 3 with
    // three questions; any other phase starts at 0.
    val isFinished = phase == "finish" || phase == "completed"
    return GameChatChoiceUi(
        title = choice.stringValue("title") ?: choice.stringValue("content") ?: "I need to check...",
        summary = choice.stringValue("content"),
        questions = questions,
        currentQuestionIndex = if (isFinished) questions.size else 0,
        isThinking = isThinking,
        isCompleted = isFinished,
    )
}

/**
 * Unlike the choice card, this returns a card whenever a design object exists, even if it has no
 * items and no title. Items with neither title nor image_url are dropped.
 */
private fun JsonObject.designValue(): GameChatDesignUi? {
    val design = objectValue("design") ?: return null
    val phase = design.stringValue("phase")?.lowercase()
    val isFinished = phase == "finish" || phase == "completed"
    val designs =
        design.arrayValue("designs").mapNotNull { designElement ->
            val designJson = designElement.jsonObjectOrNull() ?: return@mapNotNull null
            val title = designJson.stringValue("title")
            val imageUrl = designJson.stringValue("image_url")
            if (title == null && imageUrl == null) {
                null
            } else {
                GameChatDesignItemUi(title = title, imageUrl = imageUrl)
            }
        }
    val areas =
        design.arrayValue("areas").mapNotNull { areaElement ->
            val areaJson = areaElement.jsonObjectOrNull() ?: return@mapNotNull null
            // Without a title, the area id is made readable, so "main_menu-bg" becomes "main menu
            // bg".
            val title =
                areaJson.stringValue("title")
                    ?: areaJson.stringValue("id")?.toReadableDesignAreaTitle()
            val imageUrl = areaJson.stringValue("image_url")
            if (title == null && imageUrl == null) {
                null
            } else {
                GameChatDesignItemUi(title = title, imageUrl = imageUrl)
            }
        }
    // Areas are shown only when the designs array yields no usable item; the two are never merged.
    val previews = designs.ifEmpty { areas }
    return GameChatDesignUi(
        title = design.stringValue("title") ?: if (isFinished) "Is this what you had in mind:" else "Drawing...",
        summary = design.stringValue("content"),
        isFinished = isFinished,
        items = previews,
    )
}

private fun JsonObject.generationValue(): GameChatGenerationUi? {
    val generation = objectValue("generation") ?: return null
    val title = generation.stringValue("title")
    val detail = generation.stringValue("detail")
    val estimatedFinishSeconds = generation.longValue("estimated_finish_seconds")
    // A generation object with only a phase or unrelated keys gives no card.
    if (title == null && detail == null && estimatedFinishSeconds == null) {
        return null
    }
    val isThinking = generation.stringValue("phase")?.lowercase() == "thinking"
    return GameChatGenerationUi(
        title = title ?: "Awesome! Generating your final post now!",
        detail = detail,
        estimatedFinishSeconds = estimatedFinishSeconds,
        isThinking = isThinking,
    )
}

/**
 * The ifBlank fallback returns the original string, so an id like "__" stays "__" instead of
 * collapsing to a single space.
 */
private fun String.toReadableDesignAreaTitle(): String =
    trim()
        .replace('_', ' ')
        .replace('-', ' ')
        .replace(Regex("\\s+"), " ")
        .ifBlank { this }

private fun JsonObject.gameIdValue(): String? =
    objectValue("game")?.stringValue("id")
        ?: stringValue("game_id")

/**
 * Each source is converted before moving on, so an unrecognised game.status still falls through to
 * game_status and then status.
 */
private fun JsonObject.gameStatusValue(): GameStatus? =
    objectValue("game")?.stringValue("status")?.toGameStatusOrNull()
        ?: stringValue("game_status")?.toGameStatusOrNull()
        ?: stringValue("status")?.toGameStatusOrNull()

/**
 * Numeric primitives count as well, so "current_version": 3 gives "3".
 */
private fun JsonObject.versionValue(): String? =
    objectValue("game")?.primitiveString("current_version")
        ?: primitiveString("current_version")
        ?: primitiveString("version")

private fun JsonObject.timestampValue(): Long? =
    longValue("ts")
        ?: longValue("timestamp")
        ?: longValue("created_at")
        ?: stringValue("ts")?.toLongOrNull()
        ?: stringValue("timestamp")?.toLongOrNull()
        ?: stringValue("created_at")?.toLongOrNull()

/**
 * Explicit booleans decide first, then role, then type. A role of "assistant" returns false at
 * once, even when blocks are present.
 */
private fun JsonObject.isUserMessage(): Boolean {
    booleanValue("is_user")?.let { return it }
    booleanValue("user")?.let { return it }

    stringValue("role")?.let { role -> return role.equals("user", ignoreCase = true) }
    stringValue("type")?.let { type -> return type.equals("user", ignoreCase = true) }

    // Messages carrying blocks without a message type are treated as sent by the user.
    val hasBlocks = containsKey("blocks")
    // Only the key's presence counts, whatever the blocks value holds.
    if (hasBlocks && stringValue("message_type").isNullOrBlank()) {
        return true
    }

    return false
}

private fun JsonObject.conversationDisplayText(): String? {
    // The flat text keys come first, then the nested card titles and details, then the block
    // labels. A message key holding an object is skipped, because stringValue reads primitives
    // only.
    return stringValue("message")
        ?: stringValue("reply_text")
        ?: stringValue("replyText")
        ?: stringValue("text")
        ?: stringValue("content")
        ?: objectValue("thinking")?.stringValue("title")
        ?: objectValue("thinking")?.stringValue("content")
        ?: objectValue("generation")?.stringValue("title")
        ?: objectValue("generation")?.stringValue("detail")
        ?: objectValue("choice")?.stringValue("title")
        ?: objectValue("design")?.stringValue("title")
        ?: blocksText()
}

/**
 * Only text and image blocks become UI blocks. Text is trimmed and dropped if blank, and an image
 * needs a URL from one of three places. If blocks is not an array, jsonArray throws and the result
 * is an empty list.
 */
private fun JsonObject.parseChatBlocks(): List<GameChatBlockUi> {
    val blocksElement = get("blocks") ?: return emptyList()
    return runCatching {
        blocksElement.jsonArray.mapNotNull { element ->
            val block = element.jsonObjectOrNull() ?: return@mapNotNull null
            val data = block.objectValue("data")
            when (block.stringValue("type")?.lowercase()) {
                "text" -> data?.stringValue("content")?.trim()?.takeIf(String::isNotBlank)?.let(GameChatBlockUi::Text)
                "image" -> {
                    val imageUrl =
                        data?.stringValue("url")
                            ?: data?.stringValue("image_url")
                            ?: data?.objectValue("raw")?.stringValue("url")
                    imageUrl?.let(GameChatBlockUi::Image)
                }
                else -> null
            }
        }
    }.getOrDefault(emptyList())
}

/**
 * Unknown types are capitalised, so "poll" gives "Poll". A block without a type, or a text block
 * with blank content, gives null.
 */
private fun JsonObject.blockLabel(): String? {
    return when (stringValue("type")?.lowercase()) {
        "audio" -> "Audio"
        "image" -> "Image"
        "video" -> "Video"
        "recommendation" -> "Recommendation"
        "text" -> objectValue("data")?.stringValue("content")?.trim()?.takeIf(String::isNotBlank)
        else -> stringValue("type")?.lowercase()?.replaceFirstChar { char -> char.uppercase() }
    }
}

private fun JsonObject.blocksText(): String? {
    val blocksElement = get("blocks") ?: return null
    val labels =
        runCatching {
            blocksElement.jsonArray.mapNotNull { element ->
                element.jsonObjectOrNull()?.blockLabel()
            }
        }.getOrDefault(emptyList())
    // Labels are joined with spaces, so a text block "Hi" followed by an image gives "Hi Image".
    // If no labels are found, the result is null.
    return labels.joinToString(" ").takeIf(String::isNotBlank)
}

private fun JsonObject.objectValue(key: String): JsonObject? =
    get(key)?.jsonObjectOrNull()

/**
 * Returns an empty list when the key is missing or not an array.
 */
private fun JsonObject.arrayValue(key: String): List<JsonElement> =
    runCatching { get(key)?.jsonArray?.toList() }.getOrNull().orEmpty()

/**
 * JSON null and blank strings both count as absent, which lets the ?: chains above fall through to
 * the next key.
 */
private fun JsonObject.stringValue(key: String): String? =
    (get(key) as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)

private fun JsonObject.booleanValue(key: String): Boolean? =
    (get(key) as? JsonPrimitive)?.booleanOrNull

private fun JsonObject.longValue(key: String): Long? =
    (get(key) as? JsonPrimitive)?.longOrNull

private fun JsonObject.primitiveString(key: String): String? =
    (get(key) as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)

/**
 * jsonObject throws for any non-object element; this turns that into null.
 */
private fun JsonElement.jsonObjectOrNull(): JsonObject? =
    runCatching { jsonObject }.getOrNull()

/**
 * Matching ignores case and surrounding whitespace, and any unknown status gives null.
 */
private fun String.toGameStatusOrNull(): GameStatus? =
    when (trim().lowercase()) {
        "pending" -> GameStatus.PENDING
        "generating" -> GameStatus.GENERATING
        "completed" -> GameStatus.COMPLETED
        "published" -> GameStatus.PUBLISHED
        "failed" -> GameStatus.FAILED
        "cancelled" -> GameStatus.CANCELLED
        "deleted" -> GameStatus.DELETED
        else -> null
    }
