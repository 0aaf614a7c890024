package com.zalvinia.nexus

import java.util.HashMap

/**
 * Keeps overlay arguments in memory under generated keys ("ov0", "ov1", ...).
 */
class OverlayArgStore {
    /**
     * Counter only grows, so a removed key is never handed out again.
     */
    private var counter = 0L
    private val map = HashMap<String, Any?>()

    fun put(value: Any?): String {
        val token = "ov${counter++}"
        map[token] = value
        return token
    }

    /**
     * Unchecked cast: a wrong T fails only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String?): T? = key?.let { map[it] as T? }

    fun remove(key: String?) {
        if (key != null) map.remove(key)
    }
}
