/*
 * Hosts the media share overlay. The decoded NavShareMedia token fetches a feed item and a share
 * mode from OverlayArgStore. ShareMediaRoute receives them with a back action, a comment action
 * and a display handle for the current user. Commenting closes this overlay and hands the chosen
 * media to toComments, together with the shared comment state holders.
 */
package com.zalvinia.nexus

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

class ShareMediaRouteContent(
    private val store: OverlayArgStore,
    private val nav: NavHostController,
    private val currentUserDisplayName: String?,
    private val currentUserEmail: String?,
    private val overlayModifier: Modifier,
    private val commentsGameId: MutableState<String>,
    private val commentsGameAuthorName: MutableState<String>,
    private val commentPendingMedia: MutableState<PendingCommentMedia?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val args = entry.arguments ?: Bundle()
        val typeMap = entry.destination.arguments.mapValues { it.value.type }
        val route = NavShareMedia.serializer().decodeArguments(args, typeMap)
        // The store returns an untyped value, so the pair cast is unchecked; a null result skips
        // rendering.
        @Suppress("UNCHECKED_CAST")
        val pair = store.get(route.token) as Pair<FeedHomeItemUi, ShareMediaMode>?
            ?: return
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        val onComment =
            remember(pair.first, nav) {
                { path: String, isVideo: Boolean ->
                    val gid = pair.first.gameId
                    nav.popBackStack()
                    // Items without a game id have nowhere to comment, so the overlay just closes.
                    if (gid != null) {
                        toComments(
                            commentsGameId,
                            commentsGameAuthorName,
                            commentPendingMedia,
                            gid,
                            pair.first.authorName,
                            PendingCommentMedia(path, isVideo),
                        )
                    }
                    Unit
                }
            }
        // Uses the trimmed display name, or else the part of the email before '@'; a blank result
        // from either source falls through to the next.
        val overlayEchoHandle =
            currentUserDisplayName?.trim()?.takeIf { it.isNotBlank() }
                ?: currentUserEmail?.substringBefore("@")?.trim()?.takeIf { it.isNotBlank() }
        // Adds a leading @ when it is missing, so a display name of " Kit " becomes "@Kit"; with
        // neither source available, "@you" is used.
        val userHandle = overlayEchoHandle?.let { if (it.startsWith("@")) it else "@$it" } ?: "@you"
        ShareMediaRoute(
            item = pair.first,
            mode = pair.second,
            onBack = onBack,
            onComment = onComment,
            userHandle = userHandle,
            modifier = overlayModifier,
        )
    }
}
