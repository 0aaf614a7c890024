/*
 * Holds one fixed set of dashboard arguments (UI state, flags, texts, auth provider, callbacks,
 * modifier and integer masks) and exposes them as a function of a Composer and an Int. Each invoke
 * passes every stored value, in declaration order, to HomeShellRouteContent and adds only the
 * composer and changed value from the caller. Since every field is a val, repeated calls reuse the
 * same captured arguments, and only those two call-time values differ between calls.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.home.presentation.HomeScreenUiState

/**
 * Captures every argument of the dashboard content so it can be recomposed later
 * with the given composer and changed flags.
 */
class HomeShellRouteContentLambda(
    val uiState: HomeScreenUiState,
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
    val text1: String,
    val flag4: Boolean,
    val flag5: Boolean,
    val flag6: Boolean,
    val text2: String,
    val text3: String,
    val text4: String,
    val flag7: Boolean,
    val flag8: Boolean,
    val text5: String,
    val text6: String,
    val text7: String,
    val text8: String,
    val flag9: Boolean,
    val text9: String,
    val flag10: Boolean,
    val flag11: Boolean,
    val flag12: Boolean,
    val flag13: Boolean,
    val flag14: Boolean,
    val text10: String,
    val authProvider: AuthProvider,
    val callback1: (Any?) -> Unit,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val action4: () -> Unit,
    val action5: () -> Unit,
    val action6: () -> Unit,
    val action7: () -> Unit,
    val action8: () -> Unit,
    val action9: () -> Unit,
    val triCallback: (Any?, Any?, Any?) -> Unit,
    val callback2: (Any?) -> Unit,
    val action10: () -> Unit,
    val callback3: (Any?) -> Unit,
    val callback4: (Any?) -> Unit,
    val callback5: (Any?) -> Unit,
    val action11: () -> Unit,
    val callback6: (Any?) -> Unit,
    val action12: () -> Unit,
    val action13: () -> Unit,
    val action14: () -> Unit,
    val action15: () -> Unit,
    val action16: () -> Unit,
    val action17: () -> Unit,
    val action18: () -> Unit,
    val action19: () -> Unit,
    val action20: () -> Unit,
    val action21: () -> Unit,
    val callback7: (Any?) -> Unit,
    val action22: () -> Unit,
    val action23: () -> Unit,
    val biCallback1: (Any?, Any?) -> Unit,
    val callback8: (Any?) -> Unit,
    val action24: () -> Unit,
    val action25: () -> Unit,
    val callback9: (Any?) -> Unit,
    val biCallback2: (Any?, Any?) -> Unit,
    val modifier: Modifier,
    val changedFlags: Int,
    val changedFlags1: Int,
    val changedFlags2: Int,
    val changedFlags3: Int,
    val changedFlags4: Int,
    val changedFlags5: Int,
    val changedFlags6: Int,
    val defaultFlags: Int,
    val defaultFlags1: Int,
    val defaultFlags2: Int,
) : (Composer, Int) -> Unit {

    // The argument list is positional and must follow HomeShellRouteContent's parameter order
    // exactly. Many neighbouring parameters share a type (Boolean, String, () -> Unit, (Any?) ->
    // Unit), so swapping two of them would still compile but would wire the wrong flag, text or
    // action. The stored changedFlags and defaultFlags masks go in unchanged, and the fresh
    // changed value from the caller is passed separately as the last argument.
    override fun invoke(composer: Composer, changed: Int) =
        HomeShellRouteContent(
            uiState, flag1, flag2, flag3, text1, flag4, flag5, flag6, text2, text3, text4, flag7, flag8,
            text5, text6, text7, text8, flag9, text9, flag10, flag11, flag12, flag13, flag14, text10,
            authProvider, callback1, action1, action2, action3, action4, action5, action6, action7,
            action8, action9, triCallback, callback2, action10, callback3, callback4, callback5,
            action11, callback6, action12, action13, action14, action15, action16, action17, action18,
            action19, action20, action21, callback7, action22, action23, biCallback1, callback8,
            action24, action25, callback9, biCallback2, modifier, changedFlags, changedFlags1,
            changedFlags2, changedFlags3, changedFlags4, changedFlags5, changedFlags6, defaultFlags,
            defaultFlags1, defaultFlags2, composer, changed,
        )
}
