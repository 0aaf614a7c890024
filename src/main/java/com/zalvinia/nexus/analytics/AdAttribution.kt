/*
 * Initializes the Facebook SDK at startup and gates later conversion logging on whether that
 * initialization fully succeeded. Call initialize before logCompletedRegistration; until
 * initialize sets fbReady, or if any init step throws, registration events are dropped without
 * logging.
 */
package com.zalvinia.nexus.analytics

import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import timber.log.Timber

/**
 * 广告投放/统计平台 SDK 初始化。
 *
 * 现在只接了 **Facebook SDK**。后续对接新的广告/统计平台，在这个类里照着加：
 *  1. 在 [initialize] 里初始化它的 SDK
 *  2. 加一个或多个 `logXxx` 方法供转化漏斗调用
 *  3. 在需要上报的地方（注册成功等）补调用
 */
object AdAttribution {
    /** Facebook SDK 是否初始化成功；未成功时事件上报直接跳过，避免空调用。 */
    private var fbReady = false

    /**
     * All init steps run inside runCatching, so a failure is logged under the Facebook tag and
     * does not abort app startup.
     */
    fun initialize(app: Application) {
        // 1. Facebook（同步初始化，失败只记日志）。
        runCatching {
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.sdkInitialize(app.applicationContext)
            AppEventsLogger.activateApp(app) // 记录安装与激活
            // This line runs only if every call above returned without throwing; any exception
            // skips it and leaves fbReady false.
            fbReady = true
            Timber.tag("Facebook").i("Facebook SDK initialized.")
        }.onFailure { Timber.tag("Facebook").w(it, "Facebook SDK init failed") }
    }

    /**
     * 记录"完成注册"——Facebook 兼容转化事件 `fb_mobile_complete_registration`，
     * 对应广告后台常用的 CompleteRegistration 转化目标。
     *
     * @param method 注册方式，例如 "email"。作为事件参数上报，不含任何邮箱本身（仅为方式标记）。
     */
    fun logCompletedRegistration(method: String?) {
        // Returns without logging when initialize never ran or failed.
        if (!fbReady) return
        runCatching {
            val params = Bundle().apply {
                // A null method leaves the bundle empty, so the event is still logged without the
                // registration-method parameter.
                if (method != null) putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method)
            }
            // newLogger(context) 每次新建 logger。
            AppEventsLogger.newLogger(FacebookSdk.getApplicationContext())
                .logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params)
        }.onFailure { Timber.tag("Facebook").w(it, "FB registration event failed") }
    }
}
