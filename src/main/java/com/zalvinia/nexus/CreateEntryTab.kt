/*
 * Names the two tabs an entry can be created from: Template or Custom.
 */
package com.zalvinia.nexus

enum class CreateEntryTab {
    Template,
    Custom,
}
