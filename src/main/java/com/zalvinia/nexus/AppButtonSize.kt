/*
 * Lists the four button sizes, declared from L to XS.
 */
package com.zalvinia.nexus

enum class AppButtonSize {
    L,
    M,
    S,
    XS
}
