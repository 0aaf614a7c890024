package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the account delete call; every field is optional and a null one is left out.
 */
@Serializable
data class AccountDeleteRequest(
    @SerialName("verification_code") val verificationCode: String? = null,
    @SerialName("apple_authorization_code") val appleAuthorizationCode: String? = null,
    @SerialName("reason") val reason: String? = null,
)
