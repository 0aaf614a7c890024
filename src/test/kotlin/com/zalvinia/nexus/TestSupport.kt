/*
 * Helpers for the account tests, which all share one in-process backend replacement and the app's
 * long-lived AppRuntimeGraph. waitUntil polls a condition while draining Robolectric's main
 * looper, where the app's callbacks land. signUpNewUser and signOutAnyUser build on it to put the
 * graph into a known signed-in or signed-out state. postToBackend talks to the backend directly,
 * as another device would. holdingAnswersTo stalls replies to one path through the server's
 * beforeReply hook, so a test can act while a request is still in flight.
 */
package com.zalvinia.nexus

import android.os.Looper
import com.zalvinia.nexus.account.presentation.AuthViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper and waits until [condition] holds, failing after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 20_000, message: String = "condition", condition: () -> Boolean) {
    // The deadline is checked only after the condition, so a condition that is already true
    // returns even with a zero timeout; with 20 ms sleeps the 20 000 ms default allows at most
    // about a thousand polls.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $message")
        Thread.sleep(20)
    }
}

/** A fresh address, so that tests sharing the one backend replacement never meet. */
fun newEmail(tag: String = "user") = "$tag-${UUID.randomUUID().toString().take(8)}@example.com"

/** Signs up a new user through the app's own flow (e-mailed code included) and returns its view model. */
fun signUpNewUser(email: String = newEmail(), password: String = "password1"): AuthViewModel {
    val auth = signOutAnyUser()
    auth.signUpWithEmail(email, password, email.substringBefore('@')) {}
    waitUntil(message = "sign-up code") { TestBackend.server.codeFor(email) != null }
    auth.verifySignUpOtp(email, TestBackend.server.codeFor(email)!!)
    waitUntil(message = "signed in") { auth.state.value.isAuthenticated && AppRuntimeGraph.isAuthenticated() }
    return auth
}

/** Signs out whoever a test before left signed in, since the app's graph lives as long as the JVM. */
fun signOutAnyUser(): AuthViewModel {
    val auth = AppRuntimeGraph.createAuthViewModel()
    // A condition that is always true just drains the main looper once, so work the new view model
    // posted at start runs before its state is read.
    waitUntil(message = "auth start") { true }
    if (auth.state.value.isAuthenticated) {
        auth.signOut()
        waitUntil(message = "signed out") { !auth.state.value.isAuthenticated && !auth.state.value.isLoading }
    }
    return auth
}

/** Posts JSON to the backend replacement as another device would, with a user's token when given. */
fun postToBackend(path: String, body: JSONObject, token: String? = null): JSONObject {
    val connection = URL(TestBackend.server.url + path).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    connection.outputStream.use { it.write(body.toString().toByteArray()) }
    return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
}

/**
 * Runs [steps] while the backend replacement holds its answers to [path], as a slow network would;
 * [steps] gets a check that the first such request has come in. The answers go out when it ends.
 */
fun holdingAnswersTo(path: String, steps: (requested: () -> Boolean) -> Unit) {
    val requested = CountDownLatch(1)
    val answer = CountDownLatch(1)
    // Requests to other paths pass straight through. A request to path blocks its reply until the
    // finally block counts answer down, so held answers go out even when steps throws.
    TestBackend.server.beforeReply = { if (it == path) { requested.countDown(); answer.await() } }
    try {
        steps { requested.count == 0L }
    } finally {
        TestBackend.server.beforeReply = {}
        answer.countDown()
    }
}
