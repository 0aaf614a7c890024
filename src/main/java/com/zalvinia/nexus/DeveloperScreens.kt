/*
 * A developer screen that loads a typed URL into an embedded WebView and shows its load state,
 * progress and a running log. The Load button trims the input into `loadedUrl` and bumps
 * `reloadKey`. A `LaunchedEffect` keyed on both resets progress and state, logs the request and
 * calls `loadUrl` on the WebView held in `webRef`. `createWebView` builds that WebView once, from
 * the `AndroidView` factory. It publishes the reference and wires the chrome and page clients to
 * setter lambdas, so their callbacks write straight back into this screen's Compose state. All
 * writers share one capped `logs` list through `appendLog`.
 */
package com.zalvinia.nexus

import android.content.Context
import android.util.Log
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Full-screen test overlay. Both the system back gesture and the nav bar's back arrow call the
 * same `onBack`, and the caller decides how to dismiss it.
 */
@Composable
fun DeveloperTestWebView(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Registered while this screen is composed, so system back goes to `onBack` instead of the
    // activity's default handling.
    BackHandler(onBack = onBack)

    // Only the editable text. Typing never loads anything until a button copies it into
    // `loadedUrl`.
    var urlInput by remember { mutableStateOf("https://app.example/share/post/019ef7a2-030d-76d4-899c-8591e650ea11") }
    // Null means no load has been requested yet, and the effect below then does nothing.
    var loadedUrl by remember { mutableStateOf<String?>(null) }
    // Counter used only as an effect key. Its value is meaningless, only the change matters.
    var reloadKey by remember { mutableStateOf(0) }
    var progress by remember { mutableStateOf(0) }
    var stateLabel by remember { mutableStateOf("idle") }
    // Shared by the log panel, `appendLog`, the permission denial callback and both WebView
    // clients. It is a snapshot list so each append recomposes the panel.
    val logs = remember { mutableStateListOf<String>() }

    // Set from inside the `AndroidView` factory, not by composition, so it stays null until the
    // WebView exists.
    var webRef by remember { mutableStateOf<WebView?>(null) }

    // Denials are only logged, as "permission " followed by the callback's value.
    val permCallbacks = rememberFeedWebPermissionCallbacks(
        onDenied = { appendLog(logs, "permission $it") }
    )

    // Actual load trigger: state change alone won't reload an already-loaded URL, so we also
    // bump `reloadKey` to force a `loadUrl` call even when the URL string is identical.
    LaunchedEffect(loadedUrl, reloadKey) {
        val url = loadedUrl ?: return@LaunchedEffect
        // Reset before loading so the status line does not keep showing the previous page's final
        // progress.
        progress = 0
        stateLabel = "loading"
        appendLog(logs, "→ load $url")
        // Safe call: if the WebView has not been created yet, the load is silently skipped while
        // the label still reads "loading".
        webRef?.loadUrl(url)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundSubtle)
            // swallow touches so taps don't fall through to the content beneath
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {}
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
    ) {
        CatnipNavBar(
            title = AppStrings.TestWebView.title.get(context),
            onBack = onBack,
            backgroundColor = AppColors.backgroundSubtle,
            height = 44.dp
        )

        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // URL input
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(AppColors.backgroundPage)
                    .border(1.dp, AppColors.strokeSubtle, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Multi-line so long URLs wrap inside the box instead of scrolling sideways.
                androidx.compose.foundation.text.BasicTextField(
                    value = urlInput,
                    onValueChange = { urlInput = it },
                    singleLine = false,
                    textStyle = MaterialTheme.typography.bodySmall.copy(color = AppColors.textPrimary),
                    cursorBrush = SolidColor(AppColors.brandPrimary),
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = {
                        val trimmed = urlInput.trim()
                        if (trimmed.isNotBlank()) { loadedUrl = trimmed; reloadKey++ }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp)
                ) { Text(AppStrings.TestWebView.load.get(context)) }

                // Reloads the current `loadedUrl` by bumping only the key. It does nothing until a
                // URL has been loaded once.
                Button(
                    onClick = { if (loadedUrl != null) reloadKey++ },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.backgroundPage,
                        contentColor = AppColors.textPrimary
                    )
                ) { Text(AppStrings.TestWebView.load.get(context)) }

                // Empties the shared list, so the panel falls back to its placeholder text.
                Button(
                    onClick = { logs.clear() },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.backgroundPage,
                        contentColor = AppColors.textPrimary
                    )
                ) { Text(AppStrings.TestWebView.clear.get(context)) }
            }

            // Reads e.g. "state: loading · 0%". Both values are updated by the WebView clients
            // through the setters passed to `createWebView`.
            Text(
                text = "state: $stateLabel · $progress%",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 6.dp)
            )
        }

        // WebView
        AndroidView(
            factory = { ctx ->
                createWebView(permCallbacks, { webRef = it }, { progress = it }, logs, { stateLabel = it }, ctx)
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, AppColors.strokeSubtle, RoundedCornerShape(8.dp))
        )

        // Log panel
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .padding(top = 8.dp, bottom = 8.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(AppColors.backgroundPage)
                .border(1.dp, AppColors.strokeSubtle, RoundedCornerShape(8.dp))
                .verticalScroll(rememberScrollState())
                .padding(8.dp)
        ) {
            // Placeholder shown until the first entry arrives, or after a clear.
            if (logs.isEmpty()) {
                Text(
                    AppStrings.TestWebView.logs.get(context),
                    color = AppColors.textTertiary,
                    style = MaterialTheme.typography.labelSmall
                )
            } else {
                for (line in logs) {
                    // Colouring is decided by prefix alone. Lines starting with "ERR", "HTTP" or
                    // "SSL" are shown in the error colour, while "→ load" and "permission" lines
                    // use the secondary colour.
                    val isError = line.startsWith("ERR") || line.startsWith("HTTP") || line.startsWith("SSL")
                    Text(
                        line,
                        color = if (isError) AppColors.semanticError else AppColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/** Log entry: appends to UI + Logcat. Capped to avoid unbounded memory growth. */
internal fun appendLog(list: SnapshotStateList<String>, line: String) {
    // With 200 entries, adding a 201st drops index 0. Since each call adds exactly one and removes
    // at most one, the list never exceeds 200.
    list.add(line)
    if (list.size > 200) list.removeAt(0)
    // Written to Logcat regardless of the cap, so entries trimmed from the panel remain in the
    // system log.
    Log.i("TestWebView", line)
}

/**
 * Called only from the `AndroidView` factory. It wires every callback to the screen's state
 * through lambdas rather than holding the state itself.
 */
private fun createWebView(
    permCallbacks: FeedWebPermissionCallbacks,
    setWebRef: (WebView) -> Unit,
    setProgress: (Int) -> Unit,
    logs: SnapshotStateList<String>,
    setStateLabel: (String) -> Unit,
    ctx: Context
): WebView = WebView(ctx).apply {
    // Published before configuration, so `webRef` is set as soon as the factory runs and the load
    // effect can reach the view.
    setWebRef(this)
    // Shared configuration applied before the clients are attached, so the assignments below
    // replace any clients it installed.
    configureFeedWebView()

    // Progress and console-style log output, plus permission requests, are routed to the screen's
    // setters and to the remembered permission callbacks.
    webChromeClient = DeveloperTestWebViewChromeClient(
        setProgress = setProgress,
        logs = logs,
        onPermissionRequest = permCallbacks.onPermissionRequest,
        onPermissionRequestCanceled = permCallbacks.onPermissionRequestCanceled
    )

    // Receives the WebView itself along with the state-label setter and the shared log, so page
    // events update the status line and the panel.
    webViewClient = DeveloperTestWebViewClient(
        webView = this,
        setStateLabel = setStateLabel,
        logs = logs
    )
}
