package com.zalvinia.nexus.account.data.mapper

import com.zalvinia.nexus.account.data.dto.CurrentUserProfileDto
import com.zalvinia.nexus.account.data.dto.EmailRegisteredResponseDto
import com.zalvinia.nexus.account.data.dto.PasswordResetVerifyDataDto
import com.zalvinia.nexus.account.data.dto.UserDto
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.model.CurrentUserProfile
import com.zalvinia.nexus.account.domain.model.EmailRegisteredResponse
import com.zalvinia.nexus.account.domain.model.PasswordResetVerifyData
import com.zalvinia.nexus.account.domain.model.User

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

fun UserDto.toDomain(): User {
    return User(
        id = id,
        email = email,
        displayName = displayName,
        photoUrl = photoUrl,
        phoneNumber = phoneNumber,
        isEmailVerified = isEmailVerified,
        provider = provider.toAuthProvider()
    )
}

fun UserInfo.toDomain(): User {
    // Takes the first non-blank value of display_name, then name, then full_name. For example,
    // metadata with name set to "" and full_name set to "Ann" yields "Ann". Missing metadata gives
    // null.
    val displayName = userMetadata?.stringValue("display_name")
        ?: userMetadata?.stringValue("name")
        ?: userMetadata?.stringValue("full_name")
    val photoUrl = userMetadata?.stringValue("avatar_url")
        ?: userMetadata?.stringValue("picture")
    // Email counts as verified whenever emailConfirmedAt is set. A missing provider in appMetadata
    // becomes UNKNOWN.
    return User(
        id = id,
        email = email,
        displayName = displayName,
        photoUrl = photoUrl,
        phoneNumber = phone,
        isEmailVerified = emailConfirmedAt != null,
        provider = appMetadata?.stringValue("provider").toAuthProvider()
    )
}

fun UserSession.toDomainSession(): AuthSession? {
    // Returns null if the access token is blank or no user is attached, so callers can treat
    // partial sessions as signed out.
    val token = accessToken.takeIf { it.isNotBlank() } ?: return null
    val sessionUser = user ?: return null
    return AuthSession(
        accessToken = token,
        refreshToken = refreshToken,
        currentUser = sessionUser.toDomain()
    )
}

fun CurrentUserProfileDto.toDomain(): CurrentUserProfile {
    return CurrentUserProfile(
        userId = userId,
        username = username,
        avatar = avatar
    )
}

fun EmailRegisteredResponseDto.toDomain(): EmailRegisteredResponse {
    return EmailRegisteredResponse(
        registered = registered
    )
}

fun PasswordResetVerifyDataDto.toDomain(): PasswordResetVerifyData {
    return PasswordResetVerifyData(
        resetTicket = resetTicket,
        expiresIn = expiresIn
    )
}

/**
 * Matching ignores case, so "Google" maps to GOOGLE. Null or any other text maps to UNKNOWN.
 */
private fun String?.toAuthProvider(): AuthProvider {
    return when (this?.lowercase()) {
        "google" -> AuthProvider.GOOGLE
        "apple" -> AuthProvider.APPLE
        "email" -> AuthProvider.EMAIL
        else -> AuthProvider.UNKNOWN
    }
}

private fun JsonObject.stringValue(key: String): String? {
    // Gives null when the key is absent, when the value is an object, an array or JSON null, or
    // when the text is blank. A number such as 42 comes back as "42".
    return (this[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
}
