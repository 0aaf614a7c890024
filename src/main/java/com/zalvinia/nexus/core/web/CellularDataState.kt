/*
 * Names the cellular states the permission state machine reacts to.
 */
package com.zalvinia.nexus.core.web

enum class CellularDataState {
    Restricted,
    NotRestricted,
    Unknown
}
