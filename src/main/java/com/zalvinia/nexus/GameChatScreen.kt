/*
 * Hosts the generation chat for one game. GameChatRoute gets the view model and starts loading
 * keyed by the game id. It reopens the live stream on resume and on network changes, turns a
 * copied game or an error into navigation or a toast before consuming it, and hands everything to
 * GameChatScreen. GameChatScreen finds the newest finished and running messages and picks a
 * loader, an empty state or the message list. It wires each bubble to the view model and chooses
 * the bottom bar from copy mode and read-only. GameChatLoadMoreRow pages in older history when it
 * appears.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.game.presentation.GameChatUiState
import com.zalvinia.nexus.game.presentation.GameChatViewModel
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The generation chat of [item]'s game. In copy mode the chat is read-only and offers making a
 * copy; the copy's chat is then opened through [onOpenChat].
 */
@Composable
fun GameChatRoute(
    item: FeedHomeItemUi,
    onBack: () -> Unit,
    onOpenChat: (FeedHomeItemUi) -> Unit,
    onPreview: (FeedHomeItemUi) -> Unit,
    onPublish: (FeedHomeItemUi) -> Unit,
    copyMode: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Scoped to the screen's back-stack entry, so the view model is cleared (and its event stream
    // closed) when the chat is closed.
    val viewModel = viewModel { AppRuntimeGraph.createGameChatViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // orEmpty keeps the effect key and the load argument non-null when the item carries no game
    // id.
    val gameId = item.gameId.orEmpty()

    // Keyed only on the game id, so load runs once per id; copyMode is read when the effect
    // starts, and a later change to it alone does not reload.
    LaunchedEffect(gameId) {
        viewModel.load(gameId, forceReadOnly = copyMode)
    }
    // Live events drop while the app is away or offline; both coming back reopen the stream.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the view model, so a new owner gets a fresh observer. An observer
    // added to an already resumed lifecycle is sent ON_RESUME straight away, so
    // resubscribeIfNeeded also runs once on registration.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.resubscribeIfNeeded()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        GameChatRouteLifecycleDisposable(lifecycleOwner, observer)
    }
    DisposableEffect(viewModel) {
        // as? gives null when the service is not a ConnectivityManager; the safe call then skips
        // registration, and runCatching drops any exception that registration throws, so the
        // screen still composes without network-driven resubscription.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val callback = GameChatRouteNetworkCallback(viewModel)
        runCatching { manager?.registerDefaultNetworkCallback(callback) }
        GameChatRouteNetworkDisposable(this, manager, callback)
    }
    // Runs each time copiedGame changes; a null value does nothing, and the copy's chat opens
    // before consumeCopiedGame is called.
    LaunchedEffect(state.copiedGame) {
        state.copiedGame?.let { copied ->
            onOpenChat(copied.toGameDetailsInitialItem())
            viewModel.consumeCopiedGame()
        }
    }
    LaunchedEffect(state.error) {
        state.error?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.consumeError()
        }
    }

    GameChatScreen(
        initialItem = item,
        state = state,
        viewModel = viewModel,
        copyMode = copyMode,
        onBack = onBack,
        onPreview = onPreview,
        onPublish = onPublish,
        modifier = modifier,
    )
}

@Composable
fun GameChatScreen(
    initialItem: FeedHomeItemUi,
    state: GameChatUiState,
    viewModel: GameChatViewModel,
    copyMode: Boolean,
    onBack: () -> Unit,
    onPreview: (FeedHomeItemUi) -> Unit,
    onPublish: (FeedHomeItemUi) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val messages = state.messages
    // The newest finished game in the chat is what preview and publish open.
    val finished = messages.lastOrNull {
        it.gameStatus == GameStatus.COMPLETED || it.gameStatus == GameStatus.PUBLISHED
    }
    // A generation still running is what the composer's stop button cancels.
    val running = messages.lastOrNull {
        it.gameStatus == GameStatus.GENERATING || it.gameStatus == GameStatus.PENDING
    }
    val listState = rememberLazyListState()
    // Follows the conversation: a new message at the end scrolls into view.
    LaunchedEffect(messages.lastOrNull()?.id) {
        // Keyed on the last message's id, so a new latest message scrolls the list but prepended
        // history does not. The load-more row is item 0 when more history exists, which shifts
        // every message by one: with 5 messages the target index is 4 + 1 = 5.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex + if (state.hasMoreHistory) 1 else 0)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat(),
    ) {
        // A null or blank loaded title falls back to the title of the feed item the chat was
        // opened from.
        CatnipNavBar(
            title = state.game?.title?.takeIf { it.isNotBlank() } ?: initialItem.title,
            onBack = onBack,
        ) {
            val item = finished?.toPreviewFeedItem(context)
            // The Post button needs a finished message with a non-blank game id, since
            // toPreviewFeedItem returns null otherwise, and it is hidden in read-only chats.
            if (item != null && !state.isReadOnly) {
                CatnipNavBarTextButton(AppStrings.Common.post.get(context), { onPublish(item) })
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // Order matters: the loader shows only while the list is empty and something is
                // loading, an empty list after loading shows the error or the item's subtitle, and
                // any messages show the list even while more are loading.
                messages.isEmpty() && (state.isLoadingGame || state.isLoadingHistory) ->
                    CatnipLoader(modifier = Modifier.align(Alignment.Center))
                messages.isEmpty() -> GameChatEmptyState(
                    title = initialItem.title,
                    subtitle = state.error ?: initialItem.subtitle,
                )
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    if (state.hasMoreHistory) {
                        item(key = "load-more") {
                            GameChatLoadMoreRow(
                                isLoading = state.isLoadingHistory,
                                onLoadMore = viewModel::loadMoreHistory,
                            )
                        }
                    }
                    // Keying by message id keeps each row's remembered state with its message when
                    // older history is inserted above it.
                    items(messages, key = { it.id }) { message ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                            // The same retrying set drives isRetrying here and isStopping in the
                            // composer. A null design prompt is sent as empty, a completed tap
                            // without a game id does nothing, and the bubble's stop action is
                            // wired to onBack.
                            GameChatMessageBubble(
                                message = message,
                                isRetrying = message.id in state.retryingMessageIds,
                                onRetryFailedGeneration = viewModel::retryFailedGeneration,
                                onSubmitChoiceAnswer = viewModel::submitChoiceAnswer,
                                onSubmitChoiceSkip = viewModel::submitChoiceSkip,
                                designBusy = message.id in state.regeneratingDesignMessageIds,
                                onRegenerateDesign = { m, prompt, areas ->
                                    viewModel.regenerateDesign(m, prompt.orEmpty(), areas)
                                },
                                onDesignAction = viewModel::createPostFromKeyScreens,
                                onCompletedClick = { m -> m.toPreviewFeedItem(context)?.let(onPreview) },
                                onGenerationStop = onBack,
                            )
                        }
                    }
                }
            }
        }
        // Copy mode replaces the composer with the make-copy bar, which offers the copy only once
        // state.game is set; a read-only chat outside copy mode gets neither bar.
        if (copyMode) {
            GameChatMakeCopyBar(
                isLoading = state.isCopying,
                canMakeCopy = state.game != null,
                onMakeCopy = viewModel::copyCurrentGame,
            )
        } else if (!state.isReadOnly) {
            // The composer stays visible but locked while the generator asks its questions.
            GameChatComposer(
                enabled = state.allowsMessageInput,
                isGenerating = running != null,
                isStopping = running != null && running.id in state.retryingMessageIds,
                onStop = { running?.let(viewModel::cancelGeneration) },
                onSubmitBlocks = viewModel::sendBlocks,
            )
            // The empty box only contributes its padding, leaving space below the composer, and it
            // is added only in this branch.
            Box(modifier = Modifier.navigationBarsPadding())
        }
    }
}

/** Shown before the chat has any message: the game's title and a subtitle or the load error. */
@Composable
fun GameChatEmptyState(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    }
}

/**
 * Top of the history: older messages load as soon as the row comes into view, and a tap asks
 * again.
 */
@Composable
fun GameChatLoadMoreRow(isLoading: Boolean, onLoadMore: () -> Unit) {
    // LaunchedEffect(Unit) runs each time the row enters composition; inside the lazy list that is
    // each time it scrolls into view, so one request goes out per appearance.
    LaunchedEffect(Unit) { onLoadMore() }
    // Clickable comes before padding so the whole 8dp-padded strip takes taps, and it is disabled
    // while loading; when idle the box shows nothing but stays tappable.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isLoading, onClick = onLoadMore)
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) CatnipLoader(size = 28.dp, catSize = 16.dp)
    }
}

