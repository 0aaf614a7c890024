/*
 * Holds small private accessors over Compose MutableState values and a handler that applies a
 * submitted API host. The handler normalises the input, compares it with the host held in state,
 * and closes the dialog either way. Only a real change is stored through AppRuntimeGraph and
 * followed by a process kill.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings

/**
 * Each private accessor below only reads or writes the value of the state passed to it.
 */
private fun getHostState(state: MutableState<String>): String {
    return state.value
}

private fun setHostState(state: MutableState<String>, v: String) {
    state.value = v
}

private fun getFlag5(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setShowHostDialog(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getFlag8(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag9(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getFlag11(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag12(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getFlag14(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag15(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getText17(state: MutableState<String>): String {
    return state.value
}

private fun getText21(state: MutableState<String>): String {
    return state.value
}

private fun getFlag25(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag26(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getBitmap39(state: MutableState<Bitmap>): Bitmap {
    return state.value
}

// Applies a new API host; on change the process is killed so the new host takes effect on restart.
internal fun onHostSubmitted(
    context: Context,
    hostState: MutableState<String>,
    showHostDialog: MutableState<Boolean>,
    host: String,
) {
    // Trims whitespace, then strips one exact trailing "/api/v1", so " H/api/v1 " becomes "H";
    // "H/api/v1/" keeps its suffix.
    val next = host.trim().removeSuffix("/api/v1")
    val current = getHostState(hostState)
    // An unchanged host only closes the dialog and skips the restart.
    if (next == current) {
        setShowHostDialog(showHostDialog, false)
    } else {
        AppRuntimeGraph.setApiHost(context, next)
        // The state is re-read from AppRuntimeGraph rather than set to next, so it shows what was
        // actually stored.
        setHostState(hostState, AppRuntimeGraph.getApiHost(context))
        setShowHostDialog(showHostDialog, false)
        Toast.makeText(context, AppStrings.Toast.hostSwitched.get(context), Toast.LENGTH_SHORT).show()
        // The 500 ms delay on the main looper gives the toast time to appear before the process
        // ends.
        Handler(Looper.getMainLooper()).postDelayed({
            Process.killProcess(Process.myPid())
        }, 500L)
    }
}
