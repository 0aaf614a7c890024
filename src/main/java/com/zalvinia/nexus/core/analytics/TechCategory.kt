package com.zalvinia.nexus.core.analytics

/**
 * 技术可观测事件分类。
 *
 * 这里映射到 [TechEvent.tags] 中的 `tech_category` 字段。
 */
enum class TechCategory(
    val wireName: String,
) {
    /** 网络请求失败。 */
    Api(wireName = "api"),

    /** JSON 解码异常。 */
    JsonDecode(wireName = "json_decode"),

    /** WebView 加载异常。 */
    WebView(wireName = "webview"),

    /** 鉴权相关异常。 */
    Auth(wireName = "auth"),

    /** 图片加载失败。 */
    ImageLoad(wireName = "image_load"),

    /** 路由相关异常。 */
    Route(wireName = "route"),
}
