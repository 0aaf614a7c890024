// Stand-in for Supabase auth (GoTrue, /auth/v1) and for the app backend's own auth, account and device
// endpoints, used for running and testing the app here. Both share the one user store of State.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.util.Base64
import java.util.UUID

/** A GoTrue error, answered as `{"error_code":...,"msg":...}`. */
class AuthError(val status: Int, val code: String, msg: String, vararg val extra: Pair<String, Any?>) : RuntimeException(msg)

private val b64 = Base64.getUrlEncoder().withoutPadding()

/**
 * `identities` is always empty here, whereas GoTrue lists the user's linked identities, such as
 * the email one.
 */
fun State.authUser(u: User): JsonObject = obj(
    "id" to u.id, "aud" to "authenticated", "role" to "authenticated", "email" to u.email, "phone" to "",
    "email_confirmed_at" to if (u.confirmed) iso(u.createdAt) else null, "confirmed_at" to if (u.confirmed) iso(u.createdAt) else null,
    "created_at" to iso(u.createdAt), "updated_at" to iso(now()),
    "app_metadata" to obj("provider" to u.provider, "providers" to listOf(u.provider)),
    "user_metadata" to obj("display_name" to u.username, "avatar_url" to u.avatar, "email" to u.email), "identities" to emptyList<Any>(),
)

/** Opens a session: a JWT-shaped access token (sub, email, exp) and a refresh token. */
fun State.issue(u: User): JsonObject {
    val exp = now() / 1000 + 3600
    fun part(o: JsonObject) = b64.encodeToString(o.toString().toByteArray())
    /**
     * The header claims HS256, but the third part is 32 random bytes rather than a signature, so
     * the token can only be checked against `sessions` here and not verified like a GoTrue token.
     */
    val token = part(obj("alg" to "HS256", "typ" to "JWT")) + "." +
        part(obj("sub" to u.id, "email" to u.email, "exp" to exp, "iat" to now() / 1000, "aud" to "authenticated", "role" to "authenticated", "session_id" to UUID.randomUUID().toString())) +
        "." + b64.encodeToString(ByteArray(32).also { rnd.nextBytes(it) })
    sessions[token] = Session(u.id, exp)
    val refresh = b64.encodeToString(ByteArray(18).also { rnd.nextBytes(it) })
    refreshTokens[refresh] = u.id
    return obj("access_token" to token, "token_type" to "bearer", "expires_in" to 3600, "expires_at" to exp, "refresh_token" to refresh, "user" to authUser(u))
}

/** Removes a user and everything the user made or touched. */
fun State.deleteUser(u: User) {
    users.remove(u.id)
    sessions.values.removeIf { it.userId == u.id }; refreshTokens.values.removeIf { it == u.id }
    val gone = games.values.filter { it.ownerId == u.id }.map { it.id }.toSet()
    games.keys.removeAll(gone)
    val roots = comments.values.filter { it.authorId == u.id || it.gameId in gone }.map { it.id }.toSet()
    comments.values.removeIf { it.id in roots || it.parentId in roots }
    games.values.forEach { it.likes.remove(u.id) }; comments.values.forEach { it.likes.remove(u.id) }
    follows.removeIf { it.first == u.id || it.second == u.id }; blocks.keys.removeIf { it.first == u.id || it.second == u.id }
    notes.removeIf { it.to == u.id || it.actorId == u.id }
    assets.values.removeIf { it.ownerId == u.id }; savedMemes.remove(u.id)
    codes.remove(u.email.lowercase()); latestCode.remove(u.email.lowercase())
}

/** Test only: lets the user's access tokens lapse and, with [refuseRefresh], revokes the refresh tokens too. */
fun State.expireSessions(email: String, refuseRefresh: Boolean) {
    val u = userByEmail(email) ?: return
    sessions.replaceAll { _, s -> if (s.userId == u.id) Session(u.id, 0) else s }
    if (refuseRefresh) refreshTokens.values.removeIf { it == u.id }
}

private fun jwtPayload(token: String?): JsonObject? = runCatching {
    parseJson(String(Base64.getUrlDecoder().decode(token!!.split('.')[1].trimEnd('='))))
}.getOrNull() as? JsonObject

fun Router.authRoutes(st: State) {
    // --- Supabase GoTrue stand-in ---
    on("POST", "/auth/v1/signup") { c ->
        val email = c.json.str("email")?.trim()?.takeIf { '@' in it } ?: throw AuthError(400, "validation_failed", "A valid email is required")
        val password = c.json.str("password") ?: ""
        if (password.length < 6) throw AuthError(422, "weak_password", "Password should be at least 6 characters.", "weak_password" to obj("reasons" to listOf("length")))
        val name = c.json.o("data")?.str("display_name", "name", "full_name") ?: email.substringBefore('@')
        val u = st.userByEmail(email)?.also { if (it.confirmed) throw AuthError(422, "user_already_exists", "User already registered") }
            ?: User(UUID.randomUUID().toString(), email, password, false, "email", name).also { st.users[it.id] = it }
        u.password = password; u.username = name
        st.newCode(email, "signup")
        bare(st.authUser(u))
    }
    on("POST", "/auth/v1/verify") { c ->
        val email = c.json.str("email") ?: throw AuthError(400, "validation_failed", "Email is required")
        val code = st.codes[email.trim().lowercase()]?.get("signup")
        val u = st.userByEmail(email)
        // GoTrue's verify also needs a `type` and can take a `token_hash`; here the type is
        // ignored and only the signup code is checked.
        if (u == null || code == null || code != c.json.str("token")?.trim()) throw AuthError(403, "otp_expired", "Token has expired or is invalid")
        st.codes[email.trim().lowercase()]?.remove("signup")
        u.confirmed = true
        bare(st.issue(u))
    }
    on("POST", "/auth/v1/resend") { c ->
        st.userByEmail(c.json.str("email"))?.takeIf { !it.confirmed }?.let { st.newCode(it.email, "signup") }
        bare(obj())
    }
    on("POST", "/auth/v1/token") { c ->
        bare(when (c.q("grant_type")) {
            "password" -> {
                val u = st.userByEmail(c.json.str("email"))?.takeIf { it.password == c.json.str("password") }
                    ?: throw AuthError(400, "invalid_credentials", "Invalid login credentials")
                if (!u.confirmed) throw AuthError(400, "email_not_confirmed", "Email not confirmed")
                st.issue(u)
            }
            "refresh_token" -> {
                // GoTrue rotates refresh tokens, but here the used token stays valid and every
                // refresh adds another one.
                val u = st.refreshTokens[c.json.str("refresh_token")]?.let { st.users[it] }
                    ?: throw AuthError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                st.issue(u)
            }
            "id_token" -> {
                // GoTrue checks the ID token's signature, audience and nonce with the provider;
                // here the claims are read unverified, and a value that is no JWT still signs in,
                // with its first 24 characters as `sub`.
                val claims = jwtPayload(c.json.str("id_token"))
                val sub = claims?.str("sub") ?: c.json.str("id_token")?.take(24) ?: throw AuthError(400, "validation_failed", "id_token is required")
                val email = claims?.str("email") ?: "$sub@id-token.invalid"
                val provider = c.json.str("provider") ?: "google"
                val u = st.userByEmail(email) ?: User(UUID.randomUUID().toString(), email, UUID.randomUUID().toString(), true, provider,
                    claims?.str("name") ?: email.substringBefore('@')).also { st.users[it.id] = it }
                u.confirmed = true
                st.issue(u)
            }
            else -> throw AuthError(400, "validation_failed", "unsupported grant_type")
        })
    }
    on("GET", "/auth/v1/user") { c -> bare(st.authUser(c.me ?: throw AuthError(401, "bad_jwt", "invalid JWT"))) }
    // GoTrue's logout also revokes the user's refresh tokens; here only this access token is
    // dropped, so its refresh token still works.
    on("POST", "/auth/v1/logout") { c -> st.sessions.remove(c.bearer); Reply(204, "text/plain", ByteArray(0)) }

    // --- stand-in only: the codes that would go by e-mail ---
    on("GET", "/__stub/codes") { c ->
        val email = c.q("email")?.lowercase() ?: throw ApiError(400, "email is required")
        obj("email" to email, "code" to st.latestCode[email], "codes" to st.codes[email].orEmpty())
    }

    // --- backend auth & account ---
    on("POST", "/api/v1/auth/signin") { c ->
        val u = st.userByEmail(c.json.str("email"))?.takeIf { it.password == c.json.str("password") } ?: throw ApiError(400, "invalid credentials")
        obj("id" to u.id, "email" to u.email, "display_name" to u.username, "photo_url" to u.avatar, "phone_number" to null, "email_verified" to u.confirmed, "provider" to u.provider)
    }
    on("POST", "/api/v1/auth/signout") { c -> c.user(); st.sessions.remove(c.bearer); obj() }
    on("GET", "/api/v1/auth/registered") { c -> obj("registered" to (st.userByEmail(c.q("email"))?.confirmed == true)) }
    on("POST", "/api/v1/auth/password-reset/request") { c ->
        val u = st.userByEmail(c.json.str("email")) ?: throw ApiError(404, "user not found")
        st.newCode(u.email, "password_reset"); obj()
    }
    on("POST", "/api/v1/auth/password-reset/verify") { c ->
        val email = c.json.str("email")?.trim()?.lowercase() ?: throw ApiError(400, "email is required")
        val code = st.codes[email]?.get("password_reset")
        if (code == null || code != c.json.str("otp", "code")?.trim()) throw ApiError(400, "invalid code")
        st.codes[email]?.remove("password_reset")
        val ticket = UUID.randomUUID().toString()
        st.resetTickets[ticket] = email
        obj("reset_ticket" to ticket, "expires_in" to 600)
    }
    on("POST", "/api/v1/auth/password-reset/confirm") { c ->
        val email = st.resetTickets.remove(c.json.str("reset_ticket")) ?: throw ApiError(400, "invalid ticket")
        val pw = c.json.str("new_password") ?: ""
        if (pw.length < 6) throw ApiError(400, "password too short")
        (st.userByEmail(email) ?: throw ApiError(404, "user not found")).password = pw
        obj()
    }
    on("POST", "/api/v1/account/delete/request-code") { c -> st.newCode(c.user().email, "account_delete"); obj() }
    on("POST", "/api/v1/account/delete") { c ->
        val u = c.user()
        val code = st.codes[u.email.lowercase()]?.get("account_delete")
        val given = c.json.str("verification_code", "code", "verify_code")
        if (u.provider == "email" || given != null) { if (code == null || code != given?.trim()) throw ApiError(400, "invalid code") }
        st.deleteUser(u); obj()
    }

    // --- device ---
    on("POST", "/api/v1/device/register") { c ->
        val sent = c.json.str("device_id") ?: c.header("x-app-did") ?: UUID.randomUUID().toString()
        val id = st.devices[sent]?.get("canonical_id") as? String ?: sent
        st.devices.getOrPut(id) { mutableMapOf() }.apply { c.me?.let { put("user", it.id) } }
        obj("device_id" to id)
    }
    on("POST", "/api/v1/device/acquisition") { c ->
        val id = c.json.str("device_id") ?: c.header("x-app-did") ?: throw ApiError(400, "device_id is required")
        st.devices.getOrPut(id) { mutableMapOf() }["acquisition"] = c.json
        obj("recorded" to true)
    }
    on("POST", "/api/v1/device/token/register") { c ->
        val id = c.json.str("device_id") ?: c.header("x-app-did") ?: throw ApiError(400, "device_id is required")
        st.devices.getOrPut(id) { mutableMapOf() }.apply { put("push_token", c.json.str("device_token")); c.me?.let { put("user", it.id) } }
        obj()
    }
}
