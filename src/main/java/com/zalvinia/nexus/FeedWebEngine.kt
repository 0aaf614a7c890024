/*
 * Sets up Android WebViews that show a web feed, and handles the page's camera and microphone
 * requests. configureFeedWebView applies the settings and installs the host bridge;
 * FEED_VIEWPORT_FIX_JS is a script that sizes viewport-based layout to the real pixel size of the
 * window. loadFeedUrl records the URL in the view's tag before loading it.
 * rememberFeedWebPermissionCallbacks checks a request's origin and maps its WebView resources to
 * Android permissions. It then asks the system for any that are missing and grants only the
 * resources whose permission is held. At most one request waits for the system dialog, in state
 * shared by the two callbacks and the launcher result.
 */
package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.zalvinia.nexus.web.CatnipWebHost

/**
 * The window flag makes a second injection do nothing. fit() writes inline pixel sizes and the
 * rules in one style element, then fixes arbitrary-value classes and cover cards. It runs at once,
 * on every resize, and at four delays. arbFound caches every bracketed class, so each class is
 * parsed once, with null for classes that are not viewport units. scanArb returns true only when
 * it finds a new match. For example, at innerHeight 800, h-[50dvh] becomes height 400px; at
 * innerWidth 400, max-w-[90vw] becomes max-width 360px.
 */
val FEED_VIEWPORT_FIX_JS = """(function(){
  if (window.__catnipViewportFix) return;
  window.__catnipViewportFix = true;
  var style = document.createElement('style');
  style.id = '__catnipVhFix';
  (document.head || document.documentElement).appendChild(style);
  function pin(el, w, h){
    if (!el || !el.tagName || el.tagName === 'SCRIPT' || el.tagName === 'STYLE') return;
    el.dataset.catnipPinned = '1';
    el.style.height = h + 'px'; el.style.minHeight = h + 'px';
    el.style.width = w + 'px'; el.style.minWidth = w + 'px';
  }
  function fit(){
    var h = window.innerHeight, w = window.innerWidth;
    if (!h || !w) return;
    document.documentElement.style.height = h + 'px';
    document.documentElement.style.width = w + 'px';
    if (document.body) {
      document.body.style.height = h + 'px';
      document.body.style.width = w + 'px';
      pin(document.getElementById('root'), w, h);
      pin(document.getElementById('app'), w, h);
      // 很多内容是 body>div>app-container>content-card 这种"全屏容器链",每层靠 100%/100dvh/100dvw 撑满,
      // Android WebView 下 dvh/dvw(甚至 vh/vw)解析成 0 → 逐层塌缩(高或宽=0),视频/画面看不见。
      // 沿 body 首子的首子链下钻几层,钉住"当前已塌(宽或高=0)"或"之前已钉过"的层 —— 通用兜住这类层,
      // 不硬编码 class,也不误伤本就正常的元素。
      var node = document.body.firstElementChild, depth = 0;
      while (node && depth < 5) {
        var r = node.getBoundingClientRect();
        if (depth === 0 || r.width === 0 || r.height === 0 || node.dataset.catnipPinned === '1') pin(node, w, h);
        node = node.firstElementChild; depth++;
      }
    }
    // 只强制"整屏意图"的类(100dvh/vh/svh/lvh + h-screen/h-dvh;宽度同理 100dvw/vw 等 + w-screen)。
    // 不要碰 .h-full/.w-full/.min-h-full/.min-w-full —— 它们是"100% 父级"的通用工具类,被嵌套元素
    // (如 HOLD 圆 w-full h-full rounded-full)大量使用,一刀切成 innerW/H 会把小元素撑成全屏(竖条/拱形)。
    style.textContent =
      ':root{--catnip-vh:' + h + 'px;--catnip-vw:' + w + 'px;}' +
      'html,body{height:' + h + 'px !important;width:' + w + 'px !important;}' +
      '#root,#app{height:' + h + 'px !important;min-height:' + h + 'px !important;width:' + w + 'px !important;min-width:' + w + 'px !important;}' +
      '[class*="100dvh"],[class*="100svh"],[class*="100lvh"],[class*="100vh"],' +
      '.h-screen,.min-h-screen,.h-dvh,.min-h-dvh{height:' + h + 'px !important;}' +
      '[class*="100dvw"],[class*="100svw"],[class*="100lvw"],[class*="100vw"],' +
      '.w-screen,.min-w-screen,.w-dvw,.min-w-dvw{width:' + w + 'px !important;}';
    scanArb();
    applyArb(w, h);
    fillCover(h);
  }
  // Tailwind 任意值视口单位类(max-h-[80vh]、h-[50dvh]、w-[90vw] 等):vh/dvh 同样解析成 0,
  // 上面的 [class*="100dvh"] 白名单只盖"100 整屏",任意数值盖不住 → 例如 max-h-[80vh] 算成
  // max-height:0,object-contain 的图片被缩成一个点。扫描 DOM 里带 "[" 的 class,
  // 按真实视口尺寸换算像素,逐类生成 !important 覆盖规则(resize 时 fit() 重算)。
  var arbStyle = document.createElement('style');
  arbStyle.id = '__catnipVhArbFix';
  (document.head || document.documentElement).appendChild(arbStyle);
  var arbRe = /^(max-|min-)?([hw])-\[([0-9]+(?:\.[0-9]+)?)(?:d|s|l)?v([hw])\]$/;
  var arbFound = {};
  function escCls(c){ return c.replace(/[^a-zA-Z0-9_-]/g, function(ch){ return '\\' + ch; }); }
  function scanArb(){
    var els = document.querySelectorAll('[class*="["]');
    var added = false;
    for (var i = 0; i < els.length; i++) {
      var list = els[i].classList;
      for (var j = 0; j < list.length; j++) {
        var cls = list[j];
        if (cls.indexOf('[') < 0 || arbFound[cls] !== undefined) continue;
        var m = arbRe.exec(cls);
        arbFound[cls] = m ? {
          prop: (m[1] || '') + (m[2] === 'h' ? 'height' : 'width'),
          val: parseFloat(m[3]),
          axis: m[4]
        } : null;
        if (m) added = true;
      }
    }
    return added;
  }
  function applyArb(w, h){
    var txt = '';
    for (var cls in arbFound) {
      var m = arbFound[cls];
      if (!m) continue;
      var px = (m.axis === 'h' ? h : w) * m.val / 100;
      txt += '.' + escCls(cls) + '{' + m.prop + ':' + px + 'px !important;}';
    }
    if (arbStyle.textContent !== txt) arbStyle.textContent = txt;
  }
  // 舞台卡按比例锁高(如 2:3),视口更高时居中留竖直黑边。把"内含 object-cover 媒体、且比父矮"的卡
  // 拉满父高,媒体随之覆盖裁切(对齐 iOS:画面竖直撑满,不留黑边)。不硬编码 class,按"cover 媒体 + 卡比父矮"判定。
  function fillCover(h){
    var medias = document.querySelectorAll('img,canvas,video');
    for (var i = 0; i < medias.length; i++) {
      var m = medias[i];
      if (getComputedStyle(m).objectFit !== 'cover') continue;
      // 媒体所在的舞台卡:最近的居中绝对定位祖先(translate 居中);取不到退而用直接父级。
      var card = m.closest('[class*="-translate-y"]') || m.parentElement;
      var parent = card && card.parentElement;
      if (!card || !parent) continue;
      var pr = parent.getBoundingClientRect(), cr = card.getBoundingClientRect();
      // 卡比父矮 > 2px 且宽度接近父级(整屏舞台,非小弹窗)→ 拉满父高。
      if (pr.height - cr.height > 2 && cr.width >= pr.width - 2) {
        card.style.height = pr.height + 'px';
        card.style.minHeight = pr.height + 'px';
      }
    }
  }
  fit();
  window.addEventListener('resize', fit);
  // SPA 可能在 onPageFinished 后才挂载根节点 → 延迟多跑几次,撑住晚到的根容器。
  [100, 400, 1000, 2000].forEach(function(t){ setTimeout(fit, t); });
  // 视频播放结束后游戏会重排/重渲染舞台,把卡高还原成 2:3 → 黑边复发。监听 DOM 变动重跑 fillCover。
  // 关键:回调里**同步**跑(不 setTimeout)—— MutationObserver 是 microtask,在下一帧绘制前触发,
  // 修正赶在 2:3 黑边被画出来之前完成 → 不闪。busy 守卫防 fillCover 自身写 style 再触发的递归。
  // fillCover 仅在"卡比父矮"时改 height(已撑满则不写)→ 自然收敛。
  if (window.MutationObserver) {
    var busy = false;
    var mo = new MutationObserver(function(){
      if (busy) return;
      busy = true;
      try {
        // 晚于 2s 的 setTimeout 兜底才挂载的节点也要扫:发现新视口单位类立刻补规则。
        if (scanArb()) applyArb(window.innerWidth, window.innerHeight);
        fillCover(window.innerHeight);
      } finally { busy = false; }
    });
    mo.observe(document.documentElement, { childList: true, subtree: true, attributes: true, attributeFilter: ['style', 'class'] });
  }
})();"""

/**
 * Turns off scrollbars and overscroll and sets a white background so the page fills the view with
 * no native chrome. JavaScript and DOM storage are on because the injected script and the page
 * both need them.
 */
fun WebView.configureFeedWebView() {
    setBackgroundColor(android.graphics.Color.WHITE)
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    overScrollMode = WebView.OVER_SCROLL_NEVER
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
    settings.loadsImagesAutomatically = true
    // Media may start without a tap, so feed videos can autoplay.
    settings.mediaPlaybackRequiresUserGesture = false
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    // useWideViewPort=false → layout viewport 宽 = WebView 宽;loadWithOverviewMode=false → 初始 scale=1。
    settings.useWideViewPort = false
    settings.loadWithOverviewMode = false
    settings.allowFileAccess = true
    settings.allowContentAccess = true
    settings.mediaPlaybackRequiresUserGesture = false
    // 追加在默认 UA 之后,不替换。
    settings.userAgentString =
        settings.userAgentString + " CatnipsApp/1.0.6-internal"
    // Called last, once all the settings above are in place.
    CatnipWebHost.install(this)
}

/**
 * tag holds the URL passed in here, not any address the page later redirects to.
 */
fun WebView.loadFeedUrl(url: String) {
    tag = url
    loadUrl(url)
}

/**
 * onDenied receives a short reason text for each denial. rememberUpdatedState lets the remembered
 * lambdas always call the newest onDenied without rebuilding the callbacks.
 */
@Composable
fun rememberFeedWebPermissionCallbacks(
    onDenied: (String) -> Unit = {},
): FeedWebPermissionCallbacks {
    val context = LocalContext.current
    val deniedCallback = rememberUpdatedState(onDenied)
    // Holds the single request that is waiting for the system permission dialog, or null.
    val pendingRequest = remember { mutableStateOf<PermissionRequest?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // If the request was canceled while the dialog was open, pendingRequest is already null
        // and the result is ignored. The slot is cleared before granting so a later request starts
        // fresh.
        val request = pendingRequest.value ?: return@rememberLauncherForActivityResult
        pendingRequest.value = null
        // Grants whatever subset is now held, not the whole request. For example, if the page
        // asked for video and audio and the user allowed only the camera, only video capture is
        // granted. If neither is held, the request is denied and reported.
        if (!grantFeedWebPermissionRequest(context, request)) {
            request.deny()
            deniedCallback.value("denied ${request.origin}")
        }
    }

    // Keyed on context and launcher, so the callbacks are rebuilt only when one of those changes.
    return remember(context, permissionLauncher) {
        FeedWebPermissionCallbacks(
            onPermissionRequest = { request ->
                if (!request.origin.isTrustedCatnipWebOrigin()) {
                    request.deny()
                    deniedCallback.value("denied untrusted origin ${request.origin}")
                    return@FeedWebPermissionCallbacks
                }
                val requested = request.requestedAndroidCapturePermissions()
                if (requested.isEmpty()) {
                    request.deny()
                    deniedCallback.value("denied unsupported resources ${request.resourceList().joinToString()}")
                    return@FeedWebPermissionCallbacks
                }
                val missing = requested.filterNot {
                    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                }.toTypedArray()
                if (missing.isEmpty()) {
                    // Every needed permission is already held, so the request is granted without a
                    // dialog.
                    grantFeedWebPermissionRequest(context, request)
                } else {
                    // A newer request replaces an older pending one. The older one is denied so
                    // the page is not left waiting for an answer.
                    pendingRequest.value?.deny()
                    pendingRequest.value = request
                    permissionLauncher.launch(missing)
                }
            },
            onPermissionRequestCanceled = { request ->
                if (pendingRequest.value === request) {
                    pendingRequest.value = null
                }
            },
        )
    }
}

fun String?.isFeedBlankUrl(): Boolean {
    // Returns false for null. The comparison ignores case, so "ABOUT:BLANK" also counts as blank.
    return this?.equals("about:blank", ignoreCase = true) == true
}

/**
 * Accepts only https with a host. The host is lowercased before matching, so a plain http origin
 * fails even for a listed host. The listed hosts and any subdomain of the base domain pass.
 */
fun Uri?.isTrustedCatnipWebOrigin(): Boolean {
    if (this == null) return false
    if (!scheme.equals("https", ignoreCase = true)) return false
    val host = host?.lowercase() ?: return false
    return host == "app-cdn.feedhost.example" ||
        host == "app.feedhost.example" ||
        host.endsWith(".feedhost.example")
}

fun PermissionRequest.resourceList(): List<String> {
    // A null resources array gives an empty list, so callers never need a null check.
    return resources?.toList().orEmpty()
}

/**
 * Camera is added before microphone. Any other resource type adds nothing, so a request for only
 * unsupported resources gives an empty array.
 */
fun PermissionRequest.requestedAndroidCapturePermissions(): Array<String> {
    val resources = resourceList().toSet()
    return buildList {
        if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            add(Manifest.permission.CAMERA)
        }
        if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            add(Manifest.permission.RECORD_AUDIO)
        }
    }.toTypedArray()
}

fun grantFeedWebPermissionRequest(
    context: Context,
    request: PermissionRequest,
): Boolean {
    // Keeps only the capture resources whose permission check passes. Any other resources in the
    // request are dropped from the grant.
    val grantedResources = request.resourceList().filter { resource ->
        when (resource) {
            PermissionRequest.RESOURCE_VIDEO_CAPTURE -> hasCameraPermission(context)
            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> hasAudioPermission(context)
            else -> false
        }
    }.toTypedArray()
    // Returns false without granting when nothing qualifies, so the caller can deny and report the
    // request.
    if (grantedResources.isEmpty()) return false
    request.grant(grantedResources)
    return true
}
