/*
 * Gives app code one place to record business events and send each one to Firebase Analytics and
 * PostHog through an AnalyticsReporter. initialize must run first. It stores the login, device and
 * environment providers, sets up PostHog, registers fixed device and app facts with PostHog, and
 * builds the reporter. Until then, track, identify, reset and updateAppEnv return early, so events
 * are dropped, although enterPage still updates previousPage. Each event merges the fixed params,
 * the dynamic params read at call time, and the caller's params. On a duplicate key, the later map
 * wins.
 */
package com.zalvinia.nexus.analytics

import android.content.Context
import android.os.Build
import com.zalvinia.nexus.core.analytics.AnalyticsEventChannel
import com.zalvinia.nexus.core.analytics.AnalyticsReporter
import com.google.firebase.analytics.FirebaseAnalytics
import com.posthog.PostHog
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig
import java.util.Locale
import java.util.TimeZone

/**
 * 业务埋点统一入口
 */
object CatnipsAnalytics {

    private const val ANALYTICS_ENABLED = true

    /**
     * Each provider is called again on every event, so events carry the current login and device
     * state rather than values from startup. The first value of the pair is the login flag and the
     * second is the user id, which may be null.
     */
    private var loginStateProvider: () -> Pair<Boolean, String?> = { false to null }
    private var deviceIdProvider: () -> String? = { null }
    private var appEnvProvider: () -> String = { "" }
    /**
     * This is the last page passed to enterPage. It stays null until the first call and is sent as
     * an empty string while null.
     */
    private var previousPage: String? = null
    private var initialized = false
    /**
     * These lateinit fields are assigned only inside initialize. The initialized checks keep them
     * from being read before that.
     */
    private lateinit var fixedCommonParams: Map<String, Any>
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var reporter: AnalyticsReporter

    fun initialize(
        context: Context,
        loginState: () -> Pair<Boolean, String?>,
        deviceId: () -> String?,
        appEnv: () -> String,
    ) {
        // A second call returns here, so the providers and SDK setup from the first call stay in
        // place. The flag is set before any of the setup work runs.
        if (initialized) return
        initialized = true
        loginStateProvider = loginState
        deviceIdProvider = deviceId
        appEnvProvider = appEnv

        val appContext = context.applicationContext
        // Automatic screen-view and deep-link capture are off, so page views reach PostHog only
        // through enterPage. flushAt batches events until 20 are queued.
        val config = PostHogAndroidConfig(
            apiKey = "YOUR_POSTHOG_API_KEY",
            host = "https://us.i.posthog.com",
        ).apply {
            captureScreenViews = false
            captureDeepLinks = false
            flushAt = 20
        }
        PostHogAndroid.setup(appContext, config)

        firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)

        // These are built once and registered as PostHog properties. They are also merged into
        // every track payload, so Firebase receives them as event parameters.
        fixedCommonParams = buildFixedCommonParams(context)
        fixedCommonParams.forEach { (key, value) -> PostHog.register(key, value) }
        registerAppEnv()
        firebaseAnalytics.setUserProperty("platform", "android")

        reporter = AnalyticsReporter(
            channels = listOf(
                FirebaseAnalyticsChannel(firebaseAnalytics),
                PostHogAnalyticsChannel(),
            ),
        )
    }

    fun track(name: String, params: Map<String, Any> = emptyMap()) {
        if (!initialized) return
        // The caller's params come last, so a caller key such as "timezone" replaces the common
        // value.
        reporter.report(name, commonParams() + params)
    }

    fun enterPage(pageName: String) {
        track("enter_page", mapOf(
            "page_name" to pageName,
            "previous_page" to (previousPage ?: ""),
        ))
        // previousPage is updated after tracking, so the event carries the page before this one.
        // For example, calling enterPage("home") and then enterPage("detail") sends previous_page
        // "home".
        previousPage = pageName
    }

    fun contentAction(actionType: String, contentId: String, pageName: String? = null) {
        val p = mutableMapOf<String, Any>(
            "content_id" to contentId,
            "action_type" to actionType,
        )
        // When pageName is null, page_name is left out rather than sent empty.
        pageName?.let { p["page_name"] = it }
        track("ai_content_action", p)
    }

    fun contentShow(contentId: String, pageName: String) {
        track("ai_content_show", mapOf(
            "page_name" to pageName,
            "content_id" to contentId,
            "content_type" to "game",
        ))
    }

    fun postClick(pageName: String, versionNo: Int, contentId: String) {
        track("ai_content_post_click", mapOf(
            "page_name" to pageName,
            "version_no" to versionNo,
            "content_id" to contentId,
        ))
    }

    fun postResult(pageName: String, versionNo: Int, contentId: String, success: Boolean) {
        track("ai_content_post", mapOf(
            "page_name" to pageName,
            "version_no" to versionNo,
            "content_id" to contentId,
            "success" to if (success) 1 else 0,
        ))
    }

    fun loginResult(
        pageName: String,
        loginMethod: String,
        isSignUp: Boolean,
        success: Boolean,
        errorCode: String? = null,
    ) {
        val p = mutableMapOf<String, Any>(
            "page_name" to pageName,
            "login_method" to loginMethod,
            "is_sign_up" to if (isSignUp) 1 else 0,
            "success" to if (success) 1 else 0,
        )
        // error_code is sent only on a failed login that has a code. A code passed with success is
        // ignored.
        if (!success && errorCode != null) p["error_code"] = errorCode
        track("login_result", p)
    }

    fun clickBtn(btnName: String, pageName: String, extra: Map<String, Any> = emptyMap()) {
        track("click_btn_event", mapOf(
            "btn_name" to btnName,
            "page_name" to pageName,
        ) + extra)
    }

    fun draftEvent(name: String, contentId: String, pageName: String, status: Int? = null) {
        val p = mutableMapOf<String, Any>(
            "content_id" to contentId,
            "page_name" to pageName,
        )
        status?.let { p["status"] = it }
        // The caller supplies the event name, and status is added only when it is not null.
        track(name, p)
    }

    fun shareChannelClick(pageName: String, channel: String, shareType: String, contentId: String?) {
        val p = mutableMapOf<String, Any>(
            "page_name" to pageName,
            "channel" to channel,
            "share_type" to shareType,
        )
        contentId?.let { p["content_id"] = it }
        track("share_channel_click", p)
    }

    fun shareResult(
        pageName: String,
        channel: String,
        shareType: String,
        result: String,
        contentId: String?,
        errorMsg: String? = null,
    ) {
        val p = mutableMapOf<String, Any>(
            "page_name" to pageName,
            "channel" to channel,
            "share_type" to shareType,
            "result" to result,
            "is_success" to (result == "success"),
        )
        errorMsg?.let { p["error_msg"] = it }
        contentId?.let { p["content_id"] = it }
        track("share_result", p)
    }

    fun identify(userId: String, email: String?, displayName: String?) {
        if (!initialized) return
        val props = mutableMapOf<String, Any>()
        email?.let { props["email"] = it }
        displayName?.let { props["display_name"] = it }
        // Identity goes straight to both SDKs, not through the reporter. Firebase receives only
        // the user id, not the email or display name.
        PostHog.identify(userId, props)
        firebaseAnalytics.setUserId(userId)
    }

    fun reset() {
        if (!initialized) return
        PostHog.reset()
        // Clearing the identity does not clear previousPage.
        firebaseAnalytics.setUserId(null)
    }

    fun updateAppEnv() {
        if (!initialized) return
        registerAppEnv()
    }

    private fun registerAppEnv() {
        // When the environment is empty, nothing is registered and any earlier app_env stays in
        // effect.
        val env = appEnvProvider().takeIf { it.isNotEmpty() } ?: return
        PostHog.register("app_env", env)
    }

    private fun commonParams(): Map<String, Any> {
        val (isLogin, uid) = loginStateProvider()
        val dynamic = mutableMapOf<String, Any>(
            "is_user_login" to (if (isLogin) 1 else 0),
            "timezone" to TimeZone.getDefault().id,
        )
        // device_id and usr_id are left out when their providers return null.
        deviceIdProvider()?.let { dynamic["device_id"] = it }
        uid?.let { dynamic["usr_id"] = it }
        return fixedCommonParams + dynamic
    }

    /**
     * Language and region are read only once here, while timezone is read on every event in
     * commonParams.
     */
    private fun buildFixedCommonParams(context: Context): Map<String, Any> = buildMap {
        put("platform", "android")
        put("app_id", context.packageName)
        put("app_version", intVersion("1.0.6-internal"))
        put("app_version_name", "1.0.6-internal")
        put("os_name", "Android")
        // Empty strings stand in for null values, which keeps the map's type as Map<String, Any>.
        put("os_version", Build.VERSION.RELEASE ?: "")
        put("device_platform", "Android")
        put("device_model", Build.MODEL ?: "")
        put("language", Locale.getDefault().toLanguageTag())
        put("system_region", Locale.getDefault().country)
        put("build_configuration", "release")
    }

    private fun intVersion(name: String): Int {
        // Pieces that do not parse as numbers are dropped, so any later numeric pieces move down
        // one position. For example, "2.3.4" gives 2·10000 + 3·100 + 4 = 20304.
        val parts = name.split(".").mapNotNull { it.toIntOrNull() }
        val major = parts.getOrElse(0) { 0 }
        val minor = parts.getOrElse(1) { 0 }
        val patch = parts.getOrElse(2) { 0 }
        return major * 10000 + minor * 100 + patch
    }
}
