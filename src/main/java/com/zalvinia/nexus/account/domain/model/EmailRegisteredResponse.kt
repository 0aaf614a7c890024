/*
 * Whether an email address is already registered.
 */
package com.zalvinia.nexus.account.domain.model

data class EmailRegisteredResponse(
    val registered: Boolean
)
