/*
 * Sets up a WebView so the catnips pages behave as if they were running inside a native Capacitor
 * shell on Android. install registers a message listener named by BRIDGE_NAME and, where the
 * feature is supported, a script that runs at the start of every document. injectFallback
 * evaluates the same script after the page loads, but only when that start-script feature is
 * missing, so exactly one of the two paths runs. The script calls CatnipAndroidBridge.postMessage
 * to request credentials, and AuthBridge answers each message with a JSON headers object whose
 * Authorization entry depends on the sender's origin.
 */
package com.zalvinia.nexus.web

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import com.zalvinia.nexus.isTrustedCatnipWebOrigin
import org.json.JSONObject

/**
 * 注入 catnips 网页需要的 JS，让它走 Android 原生而非 web 分支。
 *
 * 注入内容：
 *  - Capacitor.isNativePlatform()→true、getPlatform()→'android'、Plugins.CatnipRuntimeAuth
 *    （通过 [BRIDGE_NAME] 消息桥签发凭证；只有可信的游戏来源拿到 Authorization 头）；
 *  - __catnipAudio：追踪媒体元素与 AudioContext，供原生静音/恢复；
 *  - catnipRuntime：appReady、performHaptic 空实现，以及基于 getUserMedia 的相机预览。
 */
object CatnipWebHost {

    /**
     * The listener exposes a JavaScript object under this name, and INJECTION_JS calls it as
     * CatnipAndroidBridge, so both must be changed together.
     */
    private const val BRIDGE_NAME = "CatnipAndroidBridge"

    /**
     * Both registrations affect only documents loaded after the call, so install is meant to run
     * before the WebView loads its first page.
     */
    fun install(webView: WebView) {
        // A message listener is told which frame's origin sent each request, so the token goes to
        // trusted origins only; a WebView without message listeners gets no bridge.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            // The origin rule "*" exposes the bridge object in frames of every origin, and the
            // trust decision is left to AuthBridge, which checks the sender's origin on each
            // message.
            WebViewCompat.addWebMessageListener(webView, BRIDGE_NAME, setOf("*"), AuthBridge())
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            runCatching {
                // Any exception thrown while registering the script is discarded, so install
                // returns normally.
                WebViewCompat.addDocumentStartJavaScript(webView, INJECTION_JS, setOf("*"))
            }
        }
    }

    // 不支持 DOCUMENT_START_SCRIPT 时，在页面加载后补注入
    fun injectFallback(webView: WebView) {
        // This is the inverse of the check in install, so a page never receives the script from
        // both paths; even if the script is evaluated twice, its __catnipAndroidHostInstalled flag
        // makes every later run return at once.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            webView.evaluateJavascript(INJECTION_JS, null)
        }
    }

    /**
     * Replies to every credential request; it never reads the message body or isMainFrame, so only
     * the sender's origin decides the answer.
     */
    private class AuthBridge : WebViewCompat.WebMessageListener {
        override fun onPostMessage(
            view: WebView,
            message: WebMessageCompat,
            sourceOrigin: Uri,
            isMainFrame: Boolean,
            replyProxy: JavaScriptReplyProxy,
        ) {
            // The token is read again for each message, and it is null whenever the origin fails
            // isTrustedCatnipWebOrigin.
            val token = CatnipsAuthTokenProvider.accessToken.takeIf { sourceOrigin.isTrustedCatnipWebOrigin() }
            // A reply is always posted, even when there is no token, because the page resolves its
            // waiting issueCredential promises one per reply, in order; skipping a reply would
            // leave that caller pending and hand the next reply to the wrong caller.
            replyProxy.postMessage(JSONObject().apply {
                put("headers", JSONObject().apply {
                    // A trusted origin with token abc gets {"headers":{"Authorization":"Bearer
                    // abc"}}, while an untrusted origin, or a null or blank token, gets
                    // {"headers":{}}.
                    if (!token.isNullOrBlank()) put("Authorization", "Bearer $token")
                })
            }.toString())
        }
    }

    /**
     * The AudioContext wrappers forward only the first constructor argument and record each
     * instance. The play wrapper records each element once and mutes it when __catnipMuted is set,
     * so sound started after mute stays silent. issueCredential queues resolvers and settles them
     * first-in, first-out as replies arrive. startCameraPreview never rejects: it resolves with
     * ok, or with error set to unavailable, container_not_found, denied or failed. A facing of
     * back, rear or environment picks the rear camera, and anything else picks the front one.
     * Previews are keyed by containerId or '__default' (document.body), and a new stream replaces
     * the one under the same key.
     */
    private val INJECTION_JS = """
(function(){
  if (window.__catnipAndroidHostInstalled) return;
  window.__catnipAndroidHostInstalled = true;
  // 追踪所有 AudioContext 实例,供原生在划走/退后台时 suspend、回前台时 resume(对齐 iOS 停音频)。
  try {
    window.__catnipAudioCtxs = window.__catnipAudioCtxs || [];
    ['AudioContext','webkitAudioContext'].forEach(function(name){
      var Orig = window[name];
      if (!Orig || Orig.__catnipWrapped) return;
      var Wrapped = function(){
        var ctx = new Orig(arguments[0]);
        try { window.__catnipAudioCtxs.push(ctx); } catch(e){}
        return ctx;
      };
      Wrapped.prototype = Orig.prototype;
      Wrapped.__catnipWrapped = true;
      window[name] = Wrapped;
    });
  } catch(e){}
  // 追踪所有播放过的媒体元素(含 new Audio() 未挂 DOM 的,querySelectorAll 抓不到),供静音。
  try {
    window.__catnipMedia = window.__catnipMedia || [];
    var _play = HTMLMediaElement.prototype.play;
    if (_play && !_play.__catnipWrapped) {
      var _wrappedPlay = function(){
        try { if (window.__catnipMedia.indexOf(this) < 0) window.__catnipMedia.push(this); } catch(e){}
        try { if (window.__catnipMuted) this.muted = true; } catch(e){}
        return _play.apply(this, arguments);
      };
      _wrappedPlay.__catnipWrapped = true;
      HTMLMediaElement.prototype.play = _wrappedPlay;
    }
  } catch(e){}
  // 原生在切走 tab / 开二级页 时静音(保进度,不卸载):静音所有 媒体元素(含游离)+ suspend 所有 AudioContext。
  function __catnipAllMedia(){
    var arr = (window.__catnipMedia || []).slice();
    try { Array.prototype.slice.call(document.querySelectorAll('video,audio')).forEach(function(m){ if(arr.indexOf(m)<0) arr.push(m); }); } catch(e){}
    return arr;
  }
  window.__catnipAudio = {
    mute: function(){
      window.__catnipMuted = true;
      __catnipAllMedia().forEach(function(m){ try{ m.muted = true; }catch(e){} });
      try { (window.__catnipAudioCtxs||[]).forEach(function(c){ try{ if(c.state==='running') c.suspend(); }catch(e){} }); } catch(e){}
      return 'media='+__catnipAllMedia().length+' ctx='+((window.__catnipAudioCtxs||[]).length);
    },
    unmute: function(){
      window.__catnipMuted = false;
      __catnipAllMedia().forEach(function(m){ try{ m.muted = false; }catch(e){} });
      try { (window.__catnipAudioCtxs||[]).forEach(function(c){ try{ if(c.state==='suspended') c.resume(); }catch(e){} }); } catch(e){}
    }
  };
  var C = window.Capacitor = window.Capacitor || {};
  C.isNativePlatform = function(){ return true; };
  C.getPlatform = function(){ return 'android'; };
  C.platform = 'android';
  C.isNative = true;
  C.Plugins = C.Plugins || {};
  if (!C.Plugins.CatnipRuntimeAuth) {
    C.Plugins.CatnipRuntimeAuth = {
      issueCredential: function(req){
        return new Promise(function(resolve, reject){
          try {
            // Replies come back in the order of the requests.
            var waiting = window.__catnipCredentialWaiters = window.__catnipCredentialWaiters || [];
            CatnipAndroidBridge.onmessage = function(e){ var next = waiting.shift(); if (next) next(JSON.parse(e.data)); };
            CatnipAndroidBridge.postMessage(JSON.stringify(req || {}));
            waiting.push(resolve);
          } catch (e) { reject(e); }
        });
      }
    };
  }
  var R = window.catnipRuntime = window.catnipRuntime || {};
  R.appReady = R.appReady || function(){ return Promise.resolve({ok:true}); };
  R.performHaptic = R.performHaptic || function(){ return Promise.resolve({ok:true}); };
  window.__catnipCameraPreviews = window.__catnipCameraPreviews || {};
  function stopCameraPreviewByKey(key){
    var previews = window.__catnipCameraPreviews || {};
    var preview = previews[key];
    if (!preview) return;
    try {
      if (preview.stream && preview.stream.getTracks) {
        preview.stream.getTracks().forEach(function(track){ try { track.stop(); } catch(e){} });
      }
    } catch(e){}
    try {
      if (preview.video && preview.video.parentNode) {
        preview.video.parentNode.removeChild(preview.video);
      }
    } catch(e){}
    delete previews[key];
  }
  R.stopCameraPreview = R.stopCameraPreview || function(opts){
    opts = opts || {};
    var key = opts.containerId ? String(opts.containerId) : null;
    if (key) {
      stopCameraPreviewByKey(key);
    } else {
      var previews = window.__catnipCameraPreviews || {};
      Object.keys(previews).forEach(stopCameraPreviewByKey);
    }
    return Promise.resolve({ok:true});
  };
  R.startCameraPreview = R.startCameraPreview || function(opts){
    opts = opts || {};
    return new Promise(function(resolve){
      try {
        if (!navigator.mediaDevices || !navigator.mediaDevices.getUserMedia) {
          resolve({error:'unavailable'});
          return;
        }
        var key = opts.containerId ? String(opts.containerId) : '__default';
        var container = opts.containerId ? document.getElementById(String(opts.containerId)) : document.body;
        if (!container) {
          resolve({error:'container_not_found'});
          return;
        }
        var facingRaw = String(opts.facing || '').toLowerCase();
        var facingMode = (facingRaw === 'back' || facingRaw === 'rear' || facingRaw === 'environment')
          ? 'environment'
          : 'user';
        navigator.mediaDevices.getUserMedia({
          video: { facingMode: { ideal: facingMode } },
          audio: false
        }).then(function(stream){
          stopCameraPreviewByKey(key);
          var video = document.createElement('video');
          video.autoplay = true;
          video.muted = true;
          video.playsInline = true;
          video.setAttribute('autoplay', '');
          video.setAttribute('muted', '');
          video.setAttribute('playsinline', '');
          video.srcObject = stream;
          video.style.position = 'absolute';
          video.style.left = '0';
          video.style.top = '0';
          video.style.width = '100%';
          video.style.height = '100%';
          video.style.objectFit = 'cover';
          video.style.zIndex = '0';
          video.style.pointerEvents = 'none';
          video.style.background = 'transparent';
          if (opts.mirror) video.style.transform = 'scaleX(-1)';
          try {
            var computed = window.getComputedStyle(container);
            if (computed && computed.position === 'static') container.style.position = 'relative';
            container.style.overflow = container.style.overflow || 'hidden';
          } catch(e){}
          container.insertBefore(video, container.firstChild);
          window.__catnipCameraPreviews[key] = {stream:stream, video:video, container:container};
          var playResult = video.play();
          if (playResult && typeof playResult.catch === 'function') playResult.catch(function(){});
          resolve({ok:true, containerId:key});
        }).catch(function(err){
          var name = String((err && (err.name || err.message)) || '').toLowerCase();
          var denied = name.indexOf('notallowed') >= 0 || name.indexOf('permission') >= 0 || name.indexOf('denied') >= 0;
          resolve({error: denied ? 'denied' : 'unavailable'});
        });
      } catch(e) {
        resolve({error:'failed'});
      }
    });
  };
})();
""".trimIndent()
}
