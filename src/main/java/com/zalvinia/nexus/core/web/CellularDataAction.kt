/*
 * Lists what the caller should do after a cellular state change.
 */
package com.zalvinia.nexus.core.web

enum class CellularDataAction {
    None,
    ShowRestrictedPrompt
}
