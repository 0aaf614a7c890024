/*
 * Captures install and re-engagement attribution from deep links and sends it to PostHog events,
 * PostHog set-once person properties and a backend acquisition report. Every path first reduces
 * the URI to four query keys through attributionParams, and stops if the result is empty. The
 * backend report is saved to attribution preferences before it is sent on a background IO scope.
 * The saved copy is removed only after the backend confirms the report. This lets
 * recordInstallAttribution resend a leftover report at the next cold start, before it registers
 * the new deferred deeplink callback.
 */
package com.zalvinia.nexus.analytics

import android.content.SharedPreferences
import android.net.Uri
import co.ab180.airbridge.Airbridge
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.network.catnipsJson
import com.zalvinia.nexus.device.DeviceAcquisitionRequestDto
import com.posthog.PostHog
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Airbridge 归因追踪，负责两条链路：
 *
 *  1. **安装归因**——[recordInstallAttribution] 通过 Airbridge 注册 deferred deeplink 回调，
 *     拿到安装深链后解析归因参数，上报 PostHog 与后端。
 *
 *  2. **再归因（应用内打开）**——Airbridge 深链通过 [recordCampaignOpen] 上报：
 *     老用户通过投放链接打开 App 时捕获。
 *
 * 归因参数约定的 query key：kol、campaign、channel、feature。
 */
object AttributionTracker {

    private const val TAG = "Attribution"

    /** 待重试的后端归因上报，持久化的 key。 */
    private const val PENDING_REPORT_KEY = "pending_acquisition_report"

    /** 限定上报的归因参数 key——只拿这几个。 */
    private val PARAM_KEYS = listOf("kol", "campaign", "channel", "feature")

    /** 后端上报用的后台作用域；单次失败不影响其他任务。 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 归因打开来源，避免用字符串散落各处。 */
    enum class OpenType(val value: String) {
        /** 安装后首次冷启动通过 deferred deeplink 命中。 */
        INSTALL("install"),

        /** 已安装老用户通过投放链接打开 App。 */
        REENGAGEMENT("reengagement"),
    }

    /**
     * 注册安装归因的 deferred deeplink 回调；拿到深链后记录首触点、上报 campaign 打开，
     * 并上报后端。
     */
    fun recordInstallAttribution() {
        // 先把上次没发上去的报告补发，再注册本次回调。
        flushPendingAcquisitionReport()
        // The lambda receives the deferred deeplink from Airbridge. started is the return value of
        // the registration call and is only logged, not acted on.
        val started = Airbridge.Interface.handleDeferredDeeplink { uri ->
            Timber.tag(TAG).i("deferred deeplink onSuccess uri=%s", uri?.toString() ?: "null")
            // When the URI is null, none of the three reports below run.
            if (uri == null) return@handleDeferredDeeplink
            // Each of the three steps parses the URI again on its own and skips its own work if no
            // attribution params are present.
            recordAcquisition(uri) // 首触点（PostHog 人属性）
            recordCampaignOpen(uri, OpenType.INSTALL) // 触达事件
            reportAcquisitionToBackend(uri) // 后端 acquisition 归因
        }
        Timber.tag(TAG).i("handleDeferredDeeplink invoked, started=%s", started)
    }

    /**
     * 上报一次 campaign 打开。
     *
     * 解析归因参数为空时静默跳过，避免无效事件。
     */
    fun recordCampaignOpen(uri: Uri, openType: OpenType) {
        val params = attributionParams(uri)
        if (params.isEmpty()) return
        // The event properties are the attribution params plus the full deeplink and the open_type
        // string, for example open_type=install for the deferred install path.
        CatnipsAnalytics.track(
            "campaign_open",
            params + mapOf("deeplink" to uri.toString(), "open_type" to openType.value),
        )
    }

    /**
     * debug 用：用合成 uri 直接走「客户端 + 后端」两条 acquisition 归因，
     * 不调 Airbridge SDK。
     */
    fun debugSimulateInstallAttribution(uri: Uri) {
        // Runs the same three steps in the same order as the deferred deeplink callback, so a
        // synthetic URI goes through the PostHog and backend paths the same way.
        recordAcquisition(uri)
        recordCampaignOpen(uri, OpenType.INSTALL)
        reportAcquisitionToBackend(uri)
    }

    /**
     * 把安装深链的归因上报到后端。没有 deviceId 时跳过；best-effort。
     */
    private fun reportAcquisitionToBackend(uri: Uri) {
        val params = attributionParams(uri)
        if (params.isEmpty()) return
        // This check comes before anything is saved, so a missing device id queues nothing for
        // retry.
        val deviceId = AppRuntimeGraph.currentDeviceId()
        if (deviceId.isNullOrBlank()) {
            Timber.tag(TAG).w("no device id yet, skip backend acquisition report")
            return
        }
        // Only kol, campaign and channel are mapped here; feature is collected but not sent to the
        // backend. The as? cast yields null for absent keys, and acquisitionTs is the time of this
        // call.
        val request = DeviceAcquisitionRequestDto(
            deviceId = deviceId,
            acquisitionKol = params["kol"] as? String,
            acquisitionCampaign = params["campaign"] as? String,
            acquisitionChannel = params["channel"] as? String,
            acquisitionDeeplink = uri.toString(),
            acquisitionTs = System.currentTimeMillis(),
        )
        // 先落盘 pending，再发；发失败的话下次冷启动会优先重发。
        AppRuntimeGraph.attributionPreferences().edit()
            .putString(PENDING_REPORT_KEY, catnipsJson.encodeToString(DeviceAcquisitionRequestDto.serializer(), request))
            .apply()
        // The send is asynchronous, so this returns before the backend answers.
        sendAcquisitionReport(request)
    }

    /**
     * 把上次因为失败没发上去的报告补发出去。成功后清掉 pending；仍失败就保留，留待
     * 下次（这次同样正常发，仅补旧报告而已）。
     */
    private fun flushPendingAcquisitionReport() {
        val prefs = AppRuntimeGraph.attributionPreferences()
        // If no report is stored, there is nothing to retry.
        val raw = prefs.getString(PENDING_REPORT_KEY, null) ?: return
        val pending = runCatching {
            catnipsJson.decodeFromString(DeviceAcquisitionRequestDto.serializer(), raw)
        }.getOrNull()
        if (pending == null) {
            // 解不出来直接废掉，别让脏数据卡着
            prefs.edit().remove(PENDING_REPORT_KEY).apply()
            return
        }
        Timber.tag(TAG).i("retry pending backend acquisition report")
        // The decoded request is resent unchanged and keeps its original acquisitionTs. The
        // pending entry stays until sendAcquisitionReport sees a true result.
        sendAcquisitionReport(pending)
    }

    /**
     * 真正把请求发出去并协调 pending 状态。只从 [reportAcquisitionToBackend] /
     * [flushPendingAcquisitionReport] 调用，入口处已确保 pending 里存着最新这份报告。
     * 只有上报成功才清掉 pending；被拒绝或失败都保留，下次启动重试。
     */
    private fun sendAcquisitionReport(request: DeviceAcquisitionRequestDto) {
        scope.launch {
            // A thrown error goes to onFailure, and a false result counts as rejected. Both cases
            // keep the pending entry for the next launch.
            runCatching { AppRuntimeGraph.reportAcquisition(request) }
                .onSuccess { reported ->
                    if (reported) {
                        AppRuntimeGraph.attributionPreferences().edit().remove(PENDING_REPORT_KEY).apply()
                        Timber.tag(TAG).i("backend acquisition reported")
                    } else {
                        Timber.tag(TAG).w("backend acquisition report rejected, will retry next launch")
                    }
                }
                .onFailure { Timber.tag(TAG).w(it, "backend acquisition report failed, will retry next launch") }
        }
    }

    /**
     * 装机归因（首触点）：把安装深链的归因参数写入用户画像。
     *
     * 走 **PostHog 人属性**（user properties），把参数存进 `acquisition_*` 这组属性，
     * 以及本次回调时刻 `acquisition_ts`。
     *
     * 用 `userPropertiesSetOnce`（首次写入不覆盖）——首触点只记第一次。
     */
    private fun recordAcquisition(uri: Uri) {
        val params = attributionParams(uri)
        // query 里没有任何归因参数 → 视为非投放安装，
        // 不写空荒用户画像，跟 campaign_open 的 params.isEmpty() skip 规则保持一致。
        if (params.isEmpty()) {
            Timber.tag(TAG).w("deeplink has no attribution params, skip acquisition: %s", uri)
            return
        }
        // Person properties get acquisition_-prefixed copies of kol, campaign and channel when
        // present, plus the deeplink and an ISO-8601 timestamp from Instant.now(). feature appears
        // only in the event properties.
        val metadata = buildMap {
            params["kol"]?.let { put("acquisition_kol", it) }
            params["campaign"]?.let { put("acquisition_campaign", it) }
            params["channel"]?.let { put("acquisition_channel", it) }
            put("acquisition_deeplink", uri.toString())
            put("acquisition_ts", Instant.now().toString())
        }
        Timber.tag(TAG).i("record acquisition attribution: %s", params)
        PostHog.capture(
            event = "acquisition_attributed",
            properties = params, // 事件本身也带参数，漏斗分析可直接按参数拆
            userPropertiesSetOnce = metadata, // 写入用户画像（setOnce：首触点不覆盖）
        )
    }

    /**
     * Returns only the PARAM_KEYS whose values are non-null and non-empty, in PARAM_KEYS order,
     * whatever their order in the URI.
     */
    private fun attributionParams(uri: Uri): Map<String, Any> {
        if (uri.isOpaque) return emptyMap() // opaque URI 没有可解析的 query
        val params = linkedMapOf<String, Any>()
        // Example: a hierarchical URI with query campaign=c1&kol=k9&feature= gives {kol=k9,
        // campaign=c1}; feature is dropped because it is empty.
        for (key in PARAM_KEYS) {
            val value = uri.getQueryParameter(key)
            if (!value.isNullOrEmpty()) params[key] = value
        }
        return params
    }
}
