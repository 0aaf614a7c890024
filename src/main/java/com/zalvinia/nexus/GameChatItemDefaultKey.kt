/*
 * A shared function object, INSTANCE, that returns null for every argument.
 */
package com.zalvinia.nexus

class GameChatItemDefaultKey() : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? {
return null
}

    companion object {
        @JvmField
        val INSTANCE = GameChatItemDefaultKey()
    }
}
