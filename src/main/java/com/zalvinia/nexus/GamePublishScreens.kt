/*
 * Builds the game publish screen from a GameDetailsUiState plus a fallback feed item.
 * GamePublishRoute holds the caption locally and passes it to PublishCaptionInput for editing. It
 * passes state flags to GamePublishTopBar and the Post button, and hands the trimmed caption to
 * onPost. The preview box chooses a web view, a cover image or placeholder artwork. The remaining
 * helpers pick a preview URL, resolve a version number and format counts.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameDetailsUiState
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Full-screen publish flow: gradient canvas, back + Archive row, centered preview,
 * caption area and Post, using the loaded [Game] when present and [initialItem] otherwise.
 */
@Composable
fun GamePublishRoute(
    state: GameDetailsUiState,
    initialItem: FeedHomeItemUi,
    onBack: () -> Unit,
    onArchive: () -> Unit,
    onPost: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Needed because every AppStrings lookup on this screen takes a Context.
    val context = LocalContext.current
    val game = state.game
    // A null game counts as not published, which shows the Archive button and the add-caption
    // title.
    val isPublished = game?.status == GameStatus.PUBLISHED
    // Keyed on game?.id and initialItem.gameId, so user edits survive recomposition but the
    // caption resets whenever a key changes. When the game loads, id goes from null to a value and
    // the text is re-seeded from game.title, or initialItem.title if that is blank.
    var title by remember(game?.id, initialItem.gameId) {
        mutableStateOf(
            game?.title?.takeIf { it.isNotBlank() }
                ?: initialItem.title,
        )
    }
    // The raw title stays in the field so spaces can be typed, while the trimmed form drives Post,
    // onPost and the image description.
    val cleanTitle = title.trim()
    /** Single preview asset: the game's own URLs first, then the feed item's. */
    val previewUrl = preferredGamePreviewUrl(game) ?: preferredFeedPreviewUrl(initialItem)
    // Blank game cover URLs are skipped, but the feed item's coverUrl is taken as is and may be
    // null.
    val coverUrl = game?.coverUrl?.takeIf { it.isNotBlank() } ?: initialItem.coverUrl

    // A solid page colour sits under a translucent gradient that fades into that same colour. The
    // inset paddings keep content clear of the status bar, navigation bar and keyboard.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(AppColors.backgroundPage)
                .background(
                    brush =
                        Brush.verticalGradient(
                            colors =
                                listOf(
                                    Color(0x1A93FFD7),
                                    Color(0x1A52FF49),
                                    AppColors.backgroundPage,
                                ),
                        ),
                )
                .statusBarsPaddingCompat()
                .navigationBarsPadding()
                .imePadding(),
    ) {
        // Archive is offered only while the game is not published.
        GamePublishTopBar(
            isPublished = isPublished,
            showArchive = !isPublished,
            isSavingDraft = state.isSavingDraft,
            onBack = onBack,
            onArchive = onArchive,
        )
        // weight(1f) gives the preview whatever height is left after the top bar, caption, error
        // and button.
        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 24.dp)
                    .padding(top = 8.dp, bottom = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Keeps a 2:3 box inside both bounds. For example, with maxWidth 312dp and maxHeight
            // 400dp, 400 × 2/3 ≈ 266.7dp is smaller, so the box is 266.7dp wide and 400dp tall.
            val previewWidth = minOf(maxWidth, maxHeight * 2f / 3f)
            Box(
                modifier =
                    Modifier
                        .width(previewWidth)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(20.dp))
                        .background(AppColors.backgroundBase2),
            ) {
                // Branches are tried in order, so a web preview wins over the cover image, and the
                // placeholder appears only when both URLs are null.
                when {
                    // Through preferredGamePreviewUrl, a non-blank game cover URL also makes
                    // previewUrl non-null, so that case renders here rather than in the raster
                    // branch.
                    previewUrl != null -> {
                        GamePreviewWebView(
                            url = previewUrl,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    coverUrl != null -> {
                        // Crop fills the 2:3 box and trims any overflow, and a blank caption falls
                        // back to a fixed description.
                        RemoteRasterImage(
                            url = coverUrl,
                            contentDescription = cleanTitle.ifBlank { "Game cover" },
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    else -> FeedPlaceholderArtwork()
                }
            }
        }
        // Each keystroke writes to title, so the route recomposes and recomputes cleanTitle and
        // the Post button's enabled state.
        PublishCaptionInput(
            title = title,
            onTitleChanged = { title = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(top = 8.dp),
        )
        // Shown only while the state carries an error, and capped at two lines with an ellipsis.
        state.error?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.semanticError,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp),
            )
        }
        // A caption of only spaces trims to blank and keeps Post disabled. Post is also disabled
        // while publishing or saving a draft, and it shows a spinner only during publishing.
        AppButton(
            text = AppStrings.Common.post.get(context),
            onClick = { onPost(cleanTitle) },
            variant = AppButtonVariant.Primary,
            size = AppButtonSize.L,
            enabled = cleanTitle.isNotBlank() && !state.isPublishing && !state.isSavingDraft,
            loading = state.isPublishing,
            fillWidth = true,
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 12.dp, bottom = 12.dp),
        )
    }
}

/**
 * Chooses the edit-caption or add-caption title from isPublished. While a draft is saving, the
 * Archive button is disabled and shows its loading state.
 */
@Composable
fun GamePublishTopBar(
    isPublished: Boolean,
    showArchive: Boolean,
    isSavingDraft: Boolean,
    onBack: () -> Unit,
    onArchive: () -> Unit,
) {
    val context = LocalContext.current
    CatnipNavBar(
        title = if (isPublished) AppStrings.Common.editCaption.get(context) else AppStrings.Common.addACaption.get(context),
        onBack = onBack,
        height = 44.dp,
        trailing = {
            if (showArchive) {
                AppButton(
                    text = AppStrings.Common.archive.get(context),
                    onClick = onArchive,
                    variant = AppButtonVariant.Secondary,
                    size = AppButtonSize.S,
                    enabled = !isSavingDraft,
                    loading = isSavingDraft,
                    shape = AppButtonShape.Borderless,
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
        },
    )
}

/**
 * A rounded, shadowed field of up to two lines, with a placeholder while the caption is blank.
 */
@Composable
fun PublishCaptionInput(
    title: String,
    onTitleChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The shadow is applied before the clip so it can draw outside the rounded shape, and the
    // border comes after the background so it is painted on top.
    Box(
        modifier =
            modifier
                .shadow(
                    elevation = 18.dp,
                    shape = RoundedCornerShape(24.dp),
                    ambientColor = AppColors.textPrimary.copy(alpha = 0.06f),
                    spotColor = AppColors.textPrimary.copy(alpha = 0.06f),
                )
                .clip(RoundedCornerShape(24.dp))
                .background(AppColors.backgroundPage)
                .border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(24.dp))
                .heightIn(min = 52.dp)
                .padding(horizontal = 20.dp, vertical = 14.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        BasicTextField(
            value = title,
            onValueChange = onTitleChanged,
            modifier = Modifier.fillMaxWidth(),
            maxLines = 2,
            textStyle =
                MaterialTheme.typography.bodyLarge.copy(
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.Normal,
                ),
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done,
                ),
        ) { inner ->
            if (title.isBlank()) {
                // Also shown for whitespace-only text, because isBlank ignores spaces, so it can
                // overlap typed spaces.
                Text(
                    text = AppStrings.Common.addACaption.get(context),
                    color = AppColors.textSecondary.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // Draws the editable text and cursor on top of the placeholder, and without it nothing
            // typed would appear.
            inner()
        }
    }
}

/** Prefers the HTML URL over the cover URL; blank values count as absent. */
fun preferredGamePreviewUrl(game: Game?): String? {
    // Both a null game and a blank htmlUrl fall through to the cover URL check.
    if (game?.htmlUrl?.isNotBlank() == true) return game.htmlUrl
    // Returns null for a null game or a blank cover URL.
    return game?.coverUrl?.takeIf { it.isNotBlank() }
}

/** Positive numeric [Game.currentVersion], or 1 when it is absent or invalid. */
internal fun resolvedPublishVersionForApi(game: Game?): Int =
    game?.currentVersion?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: 1

/**
 * Values below 1,000, including negatives, print unchanged.
 */
internal fun Int.formatMetricCount(): String =
    when {
        // Integer division truncates, so 2,750,000 gives "2M".
        this >= 1_000_000 -> "${this / 1_000_000}M"
        // For example, 12,345 gives "12K", truncated rather than rounded.
        this >= 10_000 -> "${this / 1_000}K"
        // For example, 1,500 gives "1.5K", and 9,999 rounds to "10.0K". The decimal separator
        // follows the default locale.
        this > 999 -> "%.1fK".format(this / 1_000.0)
        else -> this.toString()
    }
