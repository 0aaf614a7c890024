/*
 * Turns a stream of cellular data states into at most one restricted prompt for each instance.
 */
package com.zalvinia.nexus.core.web

/**
 * Passing true lets the very first Restricted state prompt at once.
 */
class CellularDataPermissionStateMachine(
    private var wasPreviouslyRestricted: Boolean = false
) {
    /**
     * Once set, every later call returns None, whatever the state.
     */
    private var hasPrompted: Boolean = false

    fun onStateChanged(state: CellularDataState): CellularDataAction {
        if (hasPrompted) return CellularDataAction.None
        return when (state) {
            // Prompt once, only when a restricted state follows an earlier restricted state
            CellularDataState.Restricted -> {
                val wasRestrictedBefore = wasPreviouslyRestricted
                wasPreviouslyRestricted = true
                if (wasRestrictedBefore) {
                    hasPrompted = true
                    CellularDataAction.ShowRestrictedPrompt
                } else {
                    CellularDataAction.None
                }
            }
            CellularDataState.NotRestricted -> {
                // Resets the streak, so Restricted, NotRestricted, Restricted shows nothing;
                // Unknown leaves it as it is, so Restricted, Unknown, Restricted prompts.
                wasPreviouslyRestricted = false
                CellularDataAction.None
            }
            CellularDataState.Unknown -> CellularDataAction.None
        }
    }

    fun snapshotWasPreviouslyRestricted(): Boolean = wasPreviouslyRestricted
}
