/*
 * Builds the screens for one game: a details view, a post-result view and a step that publishes
 * before sharing. GameDetailsRoute keeps a view model per game id, loads it, and switches between
 * the details column and the publish route. It reacts to the view model's completion flags by
 * announcing the updated item on FeedPublishedBus and calling onPublished. GameResultRoute needs
 * no view model: it loads a game snapshot itself, keeps the caption and editing state locally, and
 * calls the publish use cases directly. Shown values prefer non-blank loaded game data and fall
 * back to the feed item.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedPublishedBus
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameDetailsUiState
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shows the details column or the publish route for one feed item. The item's gameId is the key
 * for the view model and the local screen flag, so a new id gets a new view model and resets
 * showPublishScreen to startOnPublish.
 */
@Composable
fun GameDetailsRoute(
    initialItem: FeedHomeItemUi,
    onBack: () -> Unit,
    onPublished: () -> Unit,
    onCommentsRequested: (String) -> Unit,
    currentUserId: String? = null,
    onLoginRequired: () -> Unit = {},
    startOnPublish: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // A null gameId becomes an empty key; the view model is still created, but load is skipped for
    // it.
    val key = initialItem.gameId.orEmpty()
    val viewModel = remember(key) { AppRuntimeGraph.createGameDetailsViewModel() }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var showPublishScreen by remember(key) { mutableStateOf(startOnPublish) }

    LaunchedEffect(key) {
        if (key.isNotBlank()) viewModel.load(key)
    }

    // Keyed on both flags so it runs whenever either one changes. Only a publish sends the item to
    // FeedPublishedBus; a title update just consumes the completion and calls onPublished.
    LaunchedEffect(uiState.publishCompleted, uiState.titleUpdateCompleted) {
        if (uiState.publishCompleted || uiState.titleUpdateCompleted) {
            if (uiState.publishCompleted) {
                val game = uiState.game
                // Each field falls back to the feed item when the loaded value is missing or
                // blank; for example, a loaded title of "" sends initialItem.title.
                val latestTitle = game?.title?.takeIf { it.isNotBlank() } ?: initialItem.title
                val latestHtmlUrl = game?.htmlUrl?.takeIf { it.isNotBlank() } ?: initialItem.htmlUrl
                val latestCoverUrl = game?.coverUrl?.takeIf { it.isNotBlank() } ?: initialItem.coverUrl

                FeedPublishedBus.publish(
                    initialItem.copy(
                        title = latestTitle,
                        htmlUrl = latestHtmlUrl,
                        coverUrl = latestCoverUrl,
                    ),
                )
            }
            // The completion is consumed before onPublished hands control back to the caller.
            viewModel.consumePublishCompletion()
            onPublished()
        }
    }

    // A saved draft closes the publish screen and shows the details column again, even when the
    // route was opened with startOnPublish.
    LaunchedEffect(uiState.draftSaved) {
        if (uiState.draftSaved) {
            viewModel.consumeDraftSaved()
            showPublishScreen = false
        }
    }

    if (showPublishScreen) {
        GamePublishRoute(
            state = uiState,
            initialItem = initialItem,
            onBack = {
                if (startOnPublish) {
                    onBack()
                } else {
                    showPublishScreen = false
                }
            },
            onArchive = { viewModel.saveDraft(key) },
            onPost = { title ->
                val isTitleUpdate = uiState.game?.status == GameStatus.PUBLISHED
                if (isTitleUpdate) {
                    viewModel.updateTitle(key, title)
                } else {
                    viewModel.publish(key, title, resolvedPublishVersionForApi(uiState.game))
                }
            },
            modifier = modifier,
        )
        // The early return keeps the details column out of composition while the publish route is
        // shown.
        return
    }

    Column(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        GameDetailsTopBar(onBack = onBack)
        val game = uiState.game
        GameDetailsPreview(
            initialItem = initialItem,
            game = game,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 12.dp, vertical = 0.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(AppColors.backgroundBase2)
                .border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(12.dp)),
        )
        GameDetailsBottomBar(
            state = uiState,
            initialItem = initialItem,
            onCommentsRequested = { initialItem.gameId?.let(onCommentsRequested) },
            onLikeRequested = { targetGameId, liked ->
                Timber.i(
                    "FeedLikeTrace details ui click gameId=%s target=%s currentUserIdBlank=%s",
                    targetGameId,
                    liked,
                    currentUserId.isNullOrBlank(),
                )
                if (currentUserId.isNullOrBlank()) {
                    onLoginRequired()
                } else {
                    viewModel.setLike(targetGameId, liked)
                }
            },
            onPostRequested = { showPublishScreen = true },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Full-screen result screen with the game preview, an editable caption and share / post actions.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GameResultRoute(
    initialItem: FeedHomeItemUi,
    onClose: () -> Unit,
    onEditChat: () -> Unit,
    onPublished: () -> Unit,
    gameId: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val gameId = initialItem.gameId.orEmpty()
    val scope = rememberCoroutineScope()
    var gameSnapshot by remember(gameId) { mutableStateOf<Game?>(null) }
    // The snapshot is set only on AppResult.Success. A failed result or a thrown exception leaves
    // it null, and every URL and the version then fall back to the feed item.
    LaunchedEffect(gameId) {
        if (gameId.isBlank()) return@LaunchedEffect
        val loaded = runCatching {
            AppRuntimeGraph.getGameDetailUseCase()(gameId)
        }.getOrNull()
        if (loaded is AppResult.Success) {
            gameSnapshot = loaded.value
        }
    }
    var title by remember(gameId) {
        mutableStateOf(initialItem.title.trim())
    }
    // Runs at first composition with no snapshot, which does nothing, and again when a loaded
    // title arrives. A non-empty loaded title replaces the caption, including any edit typed
    // before the load finished.
    LaunchedEffect(gameSnapshot?.title) {
        gameSnapshot?.title?.trim()?.takeIf { it.isNotEmpty() }?.let { title = it }
    }
    var isEditingTitle by remember { mutableStateOf(false) }
    var isPublishing by remember { mutableStateOf(false) }
    var showShare by remember { mutableStateOf(false) }

    val imeVisible = WindowInsets.isImeVisible
    // Remembers that the keyboard was actually shown, so that closing it ends caption editing. A
    // keyboard that was never opened cannot switch editing off. For example: tap the caption, the
    // keyboard opens and this becomes true; dismiss the keyboard and isEditingTitle drops to
    // false.
    var imeWasVisible by remember { mutableStateOf(false) }
    LaunchedEffect(imeVisible) {
        if (imeVisible) {
            imeWasVisible = true
        } else if (imeWasVisible) {
            imeWasVisible = false
            if (isEditingTitle) {
                isEditingTitle = false
            }
        }
    }

    // A local function rather than a value, so each call reads the latest snapshot, including one
    // that loads after the screen appears.
    fun resolvedVersion(): Int = resolvedPublishVersionForApi(gameSnapshot)
    val effectiveHtmlUrl = gameSnapshot?.htmlUrl?.takeIf { it.isNotBlank() } ?: initialItem.htmlUrl.orEmpty()
    val effectiveCoverUrl = gameSnapshot?.coverUrl?.takeIf { it.isNotBlank() } ?: initialItem.coverUrl

    // Publishes the trimmed caption. It returns at once for a blank id, an empty caption, or a
    // publish already in flight. isPublishing is set before the coroutine starts, so a second tap
    // in the same frame is ignored.
    fun doPublish() {
        val trimmed = title.trim()
        if (gameId.isBlank() || trimmed.isEmpty() || isPublishing) return
        isPublishing = true
        CatnipsAnalytics.postClick("post", resolvedVersion(), gameId)
        scope.launch {
            // An exception becomes null, which counts as not ok. isPublishing is reset in both
            // cases, and a failure leaves the screen open with only the result event logged.
            val result = runCatching {
                AppRuntimeGraph.publishGameUseCase()(gameId, resolvedVersion(), trimmed)
            }.getOrNull()
            isPublishing = false
            val ok = result is AppResult.Success
            CatnipsAnalytics.postResult("post", resolvedVersion(), gameId, ok)
            if (ok) {
                // The announced item carries the caption as published and the loaded URLs where
                // they are non-blank.
                FeedPublishedBus.publish(
                    initialItem.copy(
                        title = trimmed,
                        htmlUrl = gameSnapshot?.htmlUrl?.takeIf { it.isNotBlank() } ?: initialItem.htmlUrl,
                        coverUrl = effectiveCoverUrl,
                    ),
                )
                onPublished()
            }
        }
    }

    // Computed on every recomposition. It does not check gameId, so the button can be enabled for
    // a blank id while doPublish still refuses it.
    val canPost = title.trim().isNotEmpty() && !isPublishing

    // The gradient is drawn on top of the page background colour.
    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .background(
                Brush.horizontalGradient(
                    0.003f to Color(0x1ACCFFF2),
                    0.3f to Color(0x1A93FFD7),
                    1f to Color(0x0052FF49),
                ),
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPaddingCompat()
                .then(
                    if (imeVisible) {
                        Modifier.imePadding()
                    } else {
                        Modifier.navigationBarsPadding()
                    },
                ),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                        .size(44.dp)
                        .clip(CircleShape)
                        .clickable(enabled = !isPublishing, onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(
                        type = TabIconType.XMark,
                        modifier = Modifier.size(24.dp),
                        tint = AppColors.textPrimary,
                    )
                }
                Text(
                    text = AppStrings.Game.yourResult.get(context),
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                    modifier = Modifier.align(Alignment.Center),
                )
                Text(
                    text = AppStrings.Common.edit.get(context),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !isPublishing, onClick = onEditChat)
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                )
            }

            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 12.dp),
            ) {
                // Game preview; placeholder artwork when no URL is known yet.
                if (effectiveHtmlUrl.isBlank()) {
                    FeedPlaceholderArtwork()
                } else {
                    GamePreviewWebView(
                        effectiveHtmlUrl,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }

            // Edit mode. The FocusRequester and the effect enter composition each time editing
            // starts, so focus, and with it the keyboard, is requested on every entry.
            if (isEditingTitle) {
                val titleFocus = remember { FocusRequester() }
                LaunchedEffect(Unit) {
                    titleFocus.requestFocus()
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.backgroundSubtle)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                ) {
                    BasicTextField(
                        value = title,
                        onValueChange = { new ->
                            if (new.length <= 500) title = new.replace("\n", "")
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(titleFocus),
                        textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { isEditingTitle = false }),
                        singleLine = true,
                        cursorBrush = SolidColor(AppColors.textPrimary),
                        decorationBox = { innerTextField ->
                            if (title.isEmpty()) {
                                Text(
                                    text = AppStrings.Common.addACaption.get(context),
                                    color = AppColors.textTertiary,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            innerTextField()
                        },
                    )
                }
            } else {
                // Display mode. Tapping it starts editing unless a publish is running.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(32.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !isPublishing) { isEditingTitle = true },
                    contentAlignment = Alignment.Center,
                ) {
                    val trimmedTitle = title.trim()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = if (trimmedTitle.isEmpty()) {
                                AppStrings.Common.addACaption.get(context)
                            } else {
                                AppStrings.Game.titleColon.get(context, trimmedTitle)
                            },
                            modifier = Modifier.weight(1f, fill = false),
                            color = if (trimmedTitle.isEmpty()) AppColors.textTertiary else AppColors.textSecondary,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        CatnipIcon(
                            AppIcons.pen,
                            modifier = Modifier.size(14.dp),
                            tint = AppColors.textSecondary,
                        )
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 12.dp,
                        end = 16.dp,
                        bottom = if (imeVisible) 12.dp else 8.dp,
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(AppColors.backgroundSubtle)
                        .clickable(enabled = !isPublishing) {
                            if (isEditingTitle) isEditingTitle = false
                            if (gameId.isNotBlank() && !isPublishing) {
                                showShare = true
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(
                        type = TabIconType.Share,
                        modifier = Modifier.size(20.dp),
                        tint = AppColors.textPrimary,
                    )
                }
                AppButton(
                    text = AppStrings.Common.post.get(context),
                    onClick = {
                        if (isEditingTitle) isEditingTitle = false
                        doPublish()
                    },
                    enabled = canPost,
                    loading = isPublishing,
                    modifier = Modifier.weight(1f),
                    variant = AppButtonVariant.Primary,
                    size = AppButtonSize.M,
                    shape = AppButtonShape.Capsule,
                    leadingIcon = AppIcons.arrowUpCircleLTR,
                )
            }
        }

        // The panel gets a copy of the item with the trimmed caption. The publish-before-share
        // callback passes the current untrimmed title, which sharePublishGate trims.
        if (showShare) {
            val cleanShareTitle = title.trim()
            SharePanel(
                item = initialItem.copy(title = cleanShareTitle),
                onDismiss = { showShare = false },
                onPublishBeforeShare = {
                    sharePublishGate(gameId, title, gameSnapshot)
                },
                onPublishedAfterShare = {
                    showShare = false
                    onPublished()
                },
                message = AppStrings.Game.postAndLetFriendsJoin.get(context),
                friendsTitle = AppStrings.Share.friendsTitle.get(context),
            )
        }
    }
}

/**
 * Top bar with the localized game title; back is passed straight to the nav bar.
 */
@Composable
internal fun GameDetailsTopBar(
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    CatnipNavBar(
        title = AppStrings.Game.game.get(context),
        onBack = onBack,
    )
}

@Composable
internal fun GameDetailsPreview(
    initialItem: FeedHomeItemUi,
    game: Game?,
    modifier: Modifier = Modifier,
) {
    // The game's own preview URL is tried first and the feed item's second. When both are null,
    // placeholder artwork is shown instead of a web view.
    val previewUrl = preferredGamePreviewUrl(game) ?: preferredFeedPreviewUrl(initialItem)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (previewUrl == null) {
            FeedPlaceholderArtwork()
        } else {
            GamePreviewWebView(
                previewUrl,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Bottom bar showing the title, author, likes, comments and the post or edit-title button, merged
 * from the loaded game and the feed item.
 */
@Composable
internal fun GameDetailsBottomBar(
    state: GameDetailsUiState,
    initialItem: FeedHomeItemUi,
    onCommentsRequested: () -> Unit,
    onLikeRequested: (gameId: String, liked: Boolean) -> Unit,
    onPostRequested: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val game = state.game
    // Title and author fall back when the loaded value is blank. The like and comment values fall
    // back only when there is no game, so a loaded game's counts always win.
    val title = game?.title?.takeIf { it.isNotBlank() } ?: initialItem.title
    val authorName = game?.author?.name?.takeIf { it.isNotBlank() } ?: initialItem.authorName
    val isLiked = game?.isLiked ?: initialItem.isLiked
    val likesCount = game?.likesCount ?: initialItem.likesCount
    val commentsCount = game?.commentsCount ?: initialItem.commentsCount
    // Actions use the feed item's id, not the loaded game's; without an id the post button stays
    // disabled.
    val effectiveGameId = initialItem.gameId
    val canPost = !effectiveGameId.isNullOrBlank()

    Column(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Text(
            text = authorName,
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The view model's error message, when one is set, is shown on a single line and cut with
        // an ellipsis.
        state.error?.let { message ->
            Text(
                text = message,
                color = AppColors.semanticError,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionMetric(
                iconType = TabIconType.Heart,
                label = likesCount.formatMetricCount(),
                selected = isLiked,
                onClick = effectiveGameId?.let { gameId ->
                    { onLikeRequested(gameId, !isLiked) }
                },
            )
            ActionMetric(
                iconType = TabIconType.Comment,
                label = commentsCount.formatMetricCount(),
                onClick = onCommentsRequested,
            )
            Spacer(modifier = Modifier.weight(1f))
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = AppColors.brandPrimary,
                    strokeWidth = 2.dp,
                )
            }
        }
        // A PUBLISHED game shows edit title, and anything else shows post. The button is disabled
        // while the view model is loading.
        AppButton(
            text = if (game?.status == GameStatus.PUBLISHED) AppStrings.Common.editTitle.get(context) else AppStrings.Common.post.get(context),
            onClick = onPostRequested,
            enabled = canPost && !state.isLoading,
            variant = AppButtonVariant.Primary,
            size = AppButtonSize.L,
        )
    }
}

/** Publishes the game with the current caption before sharing; returns true on success. */
private suspend fun sharePublishGate(
    gameId: String,
    title: String,
    game: Game?,
): Boolean {
    // A blank id returns false without calling the use case.
    if (gameId.isBlank()) return false
    // A caption that is empty after trimming is sent as null rather than "". A thrown exception,
    // like any result other than AppResult.Success, gives false.
    val trimmed = title.trim()
    val result = runCatching {
        AppRuntimeGraph.sharePublishGameUseCase()(
            gameId,
            resolvedPublishVersionForApi(game),
            trimmed.ifEmpty { null },
        )
    }.getOrNull()
    return result is AppResult.Success
}
