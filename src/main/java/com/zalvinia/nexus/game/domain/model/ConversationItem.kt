package com.zalvinia.nexus.game.domain.model

/**
 * 以原始 JSON 字符串保存的会话条目。
 */
data class ConversationItem(val rawJson: String)
