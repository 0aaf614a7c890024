/*
 * Renders a single game-chat message. User messages become a right-aligned bubble that collapses
 * to five lines with a bottom fade, shows inline thumbnails for image blocks, and copies its
 * content on long press. Other messages go through one prioritized `when`: terminal statuses
 * first, then whichever stage payload is set (generation, choice, design), then a thinking
 * placeholder, then plain text. Each bubble keeps two state flags keyed by message id. Layout
 * writes `overflow`; `overflow` and `expanded` then drive the fade, the line limit and the toggle
 * button. The logo icon, stage header and text cells below are shared building blocks for those
 * stages.
 */
package com.zalvinia.nexus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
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
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameChatBlockUi
import com.zalvinia.nexus.game.presentation.GameChatChoiceQuestionUi
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * In Compose's ARGB `Color(Long)`, the top byte is alpha and the rest is black. The number in each
 * name is the approximate opacity percentage, e.g. 0x0A is 10 of 255, about 4%.
 */
internal val GameChatBlack4 = Color(0x0A000000)

internal val GameChatBlack6 = Color(0x0F000000)

internal val GameChatBlack10 = Color(0x1A000000)

internal val GameChatBlack20 = Color(0x33000000)

internal val GameChatBlack40 = Color(0x66000000)

internal val GameChatBlack60 = Color(0x99000000)

internal val GameChatBlack90 = Color(0xE6000000)

// Lowercase names the chat stages use, aliases of the values above; their getters need JVM names
// of their own, since getGameChatBlackN is taken.
@get:JvmName("getGameChatBlack6Alias") internal val gameChatBlack6 = GameChatBlack6
@get:JvmName("getGameChatBlack10Alias") internal val gameChatBlack10 = GameChatBlack10
@get:JvmName("getGameChatBlack20Alias") internal val gameChatBlack20 = GameChatBlack20
@get:JvmName("getGameChatBlack40Alias") internal val gameChatBlack40 = GameChatBlack40
@get:JvmName("getGameChatBlack60Alias") internal val gameChatBlack60 = GameChatBlack60
@get:JvmName("getGameChatBlack90Alias") internal val gameChatBlack90 = GameChatBlack90

internal val GameChatSuccess = Color(0xFF22C55E)

// 折叠状态下让文本底部渐隐：离屏合成后用 DstIn 渐变遮罩
private fun Modifier.collapsedBottomTextFade(
    active: Boolean,
    fadeHeight: Dp = 52.dp
): Modifier = if (!active) this else this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        // The content is drawn first, then the gradient is composited over it with DstIn. The text
        // survives where the gradient is black and vanishes where it is transparent. The offscreen
        // layer set above keeps DstIn confined to this text's own pixels, so it does not punch
        // through the bubble background.
        drawContent()
        // At density 2, 52dp is 104px. For a 260px-tall layer the fade then runs from y=156 down
        // to 260. If the layer is shorter than `fadePx`, `startY` goes negative and the whole text
        // lies inside the ramp.
        val fadePx = fadeHeight.toPx()
        drawRect(
            brush = Brush.verticalGradient(
                colors = listOf(Color.Black, Color.Transparent),
                startY = size.height - fadePx,
                endY = size.height
            ),
            blendMode = BlendMode.DstIn
        )
    }

/**
 * Chooses the layout from `isUser`, then for assistant messages from status and payload. Callbacks
 * receive the message itself, so callers need not capture it. `isRetrying` and `designBusy` are
 * only forwarded to the error card and the design stage.
 */
@Composable
internal fun GameChatMessageBubble(
    message: GameChatMessageUi,
    isRetrying: Boolean,
    onRetryFailedGeneration: (GameChatMessageUi) -> Unit,
    onSubmitChoiceAnswer: (
        GameChatMessageUi,
        GameChatChoiceQuestionUi,
        String
    ) -> Unit,
    onSubmitChoiceSkip: (GameChatMessageUi) -> Unit,
    designBusy: Boolean,
    onRegenerateDesign: (
        GameChatMessageUi,
        String?,
        Map<String, GameChatDesignAreaUi>
    ) -> Unit,
    onDesignAction: () -> Unit = {},
    onCompletedClick: (GameChatMessageUi) -> Unit = {},
    onGenerationStop: () -> Unit = {}
) {
    if (message.isUser) {
        // Both flags are keyed by `message.id`, so a new message starts collapsed with overflow
        // unknown, while recompositions of the same message keep the user's choice.
        var expanded by remember(message.id) { mutableStateOf(false) }
        // `overflow` is written only while collapsed. After expanding it keeps its last collapsed
        // value, so the toggle stays visible and can collapse the text again.
        var overflow by remember(message.id) { mutableStateOf(false) }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 4.dp)
        ) {
            // Read during composition so the copy lambda below can use it later for the clipboard
            // service, string lookup and toast.
            val context = LocalContext.current
            // 用户侧气泡横向最多 82% 宽；短句收缩包裹
            val bubbleMaxWidth = maxWidth * 0.82f
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // 长按复制：纯文本写入系统剪贴板，块内容另存到富文本剪贴板。
                val copy: () -> Unit = remember(message, context) {
                    {
                        // Keeps block order, so images and text segments reach the rich clipboard
                        // in the order they appear.
                        val richBlocks = message.blocks.map { block ->
                            when (block) {
                                is GameChatBlockUi.Text -> RichContentBlock.Text(block.text)
                                is GameChatBlockUi.Image -> RichContentBlock.Image(block.url)
                            }
                        }
                        // Text blocks are joined with newlines; for example, [Text "hi", Image,
                        // Text "there"] gives "hi\nthere". When that is blank (no text blocks, or
                        // only whitespace), `message.text` is used instead, then trimmed.
                        val plain = richBlocks
                            .filterIsInstance<RichContentBlock.Text>()
                            .joinToString("\n") { it.content }
                            .ifBlank { message.text }
                            .trim()
                        // An image-only message still counts as content, so it is copied with an
                        // empty plain-text clip.
                        val hasContent = plain.isNotEmpty() ||
                            richBlocks.any { it is RichContentBlock.Image }
                        // With nothing to copy, the long press does nothing and no toast is shown.
                        if (hasContent) {
                            val cm = context.getSystemService(
                                Context.CLIPBOARD_SERVICE
                            ) as ClipboardManager
                            cm.setPrimaryClip(ClipData.newPlainText("message", plain))
                            // A message without blocks copies only the plain text and never calls
                            // `RichTextClipboard`.
                            if (richBlocks.isNotEmpty()) {
                                RichTextClipboard.put(richBlocks, plain)
                            }
                            Toast.makeText(
                                context,
                                AppStrings.Common.copied.get(context),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // `combinedClickable` requires `onClick`. The empty lambda makes a tap do nothing,
                // while a long press copies.
                val longPressModifier = Modifier.combinedClickable(
                    onLongClick = copy,
                    onClick = {}
                )
                // Modifier order matters here. Clipping before the background and click handling
                // keeps the ripple inside the rounded shape, and putting padding last makes the
                // padded area part of the press target.
                Box(
                    modifier = Modifier
                        .widthIn(max = bubbleMaxWidth)
                        .clip(RoundedCornerShape(20.dp))
                        .background(GameChatBlack4)
                        .then(longPressModifier)
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The text-only path renders `message.text`. The image path builds its string
                    // from the blocks alone and ignores `message.text`.
                    val hasImage = message.blocks.any { it is GameChatBlockUi.Image }
                    if (!hasImage) {
                        // Collapsed to 5 lines of 26sp. When layout reports visual overflow, the
                        // flag flips, which turns on the bottom fade and the toggle in the next
                        // recomposition.
                        Text(
                            text = message.text,
                            modifier = Modifier.collapsedBottomTextFade(
                                active = overflow && !expanded
                            ),
                            color = GameChatBlack90,
                            style = MaterialTheme.typography.bodyLarge,
                            fontSize = 17.sp,
                            lineHeight = 26.sp,
                            overflow = TextOverflow.Clip,
                            maxLines = if (expanded) Int.MAX_VALUE else 5,
                            onTextLayout = { result ->
                                if (!expanded) overflow = result.hasVisualOverflow
                            }
                        )
                    } else {
                        val density = LocalDensity.current
                        // The thumbnail size is given in sp, so at a larger font scale 28dp maps
                        // to a bigger placeholder and grows with the text.
                        val imageSize = with(density) { 28.dp.toSp() }
                        // Rebuilt on every composition. Each image gets the id
                        // "chatimg_<blockIndex>", which must match the keys of the `inlineContent`
                        // map below.
                        val annotated = buildAnnotatedString {
                            message.blocks.forEachIndexed { idx, block ->
                                when (block) {
                                    is GameChatBlockUi.Image -> {
                                        // "[img]" is the alternate text recorded for the
                                        // placeholder. The trailing space separates the thumbnail
                                        // from the following text.
                                        appendInlineContent("chatimg_$idx", "[img]")
                                        append(" ")
                                    }
                                    is GameChatBlockUi.Text -> append(block.text)
                                }
                            }
                        }
                        // `mapIndexedNotNull` keeps the original block indices, so the ids line up
                        // with the annotated string even though text blocks yield no entry.
                        val inlineContent = remember(message.blocks) {
                            message.blocks.mapIndexedNotNull { idx, block ->
                                if (block is GameChatBlockUi.Image) {
                                    "chatimg_$idx" to InlineTextContent(
                                        Placeholder(
                                            imageSize, imageSize,
                                            PlaceholderVerticalAlign.TextCenter
                                        )
                                    ) {
                                        // Fills the placeholder box and is clipped to 8dp corners.
                                        // The faint background shows while the image has nothing
                                        // drawn.
                                        RemoteRasterImage(
                                            block.url,
                                            null,
                                            Modifier
                                                .fillMaxSize()
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(GameChatBlack4)
                                        )
                                    }
                                } else null
                            }.toMap()
                        }
                        Text(
                            text = annotated,
                            modifier = Modifier.collapsedBottomTextFade(
                                active = overflow && !expanded
                            ),
                            color = GameChatBlack90,
                            style = MaterialTheme.typography.bodyLarge,
                            fontSize = 17.sp,
                            lineHeight = 26.sp,
                            overflow = TextOverflow.Clip,
                            maxLines = if (expanded) Int.MAX_VALUE else 5,
                            inlineContent = inlineContent,
                            onTextLayout = { result ->
                                if (!expanded) overflow = result.hasVisualOverflow
                            }
                        )
                    }
                    // 展开/收起按钮（溢出或已展开时才显示）
                    val showToggle = overflow || expanded
                    // Shown when the text overflows or is expanded. For short text both flags stay
                    // false, and no button is composed.
                    if (showToggle) {
                        // The 4dp offset pushes the button partly into the bubble's 12dp padding
                        // at the bottom-right corner. Collapsing sets `maxLines` back to 5, and
                        // the next layout re-reads overflow.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 4.dp, y = 4.dp)
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(AppColors.white)
                                .clickable { expanded = !expanded },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(
                                    if (expanded) R.drawable.ic_chevron_up
                                    else R.drawable.ic_chevron_down
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                colorFilter = ColorFilter.tint(AppColors.textPrimary)
                            )
                        }
                    }
                }
            }
        }
    } else {
        // Each payload is read once into a local, so the matching branch can pass a value already
        // known to be non-null.
        val gen = message.generation
        val choice = message.choice
        val design = message.design
        Column(Modifier.fillMaxWidth()) {
            // The first matching branch wins. For example, a FAILED message that still carries a
            // generation shows the error card. If nothing matches (blank text, no payload, not
            // thinking), the column stays empty.
            when {
                message.gameStatus == GameStatus.FAILED -> {
                    GameChatErrorCard(
                        isRetrying = isRetrying,
                        onRetry = { onRetryFailedGeneration(message) }
                    )
                }
                message.gameStatus == GameStatus.CANCELLED -> {
                    GameChatCanceledCard()
                }
                // COMPLETED / PUBLISHED 终局态 → 紧凑入口卡片，点击交给 onCompletedClick
                message.gameStatus == GameStatus.COMPLETED ||
                    message.gameStatus == GameStatus.PUBLISHED -> {
                    GameChatCompletedCard(
                        message = message,
                        onRemixTapped = { onCompletedClick(message) }
                    )
                }
                // A tap on the generation stage calls `onGenerationStop`.
                gen != null -> GameChatGenerationStage(
                    generation = gen,
                    onClick = onGenerationStop
                )
                // The submitting flag comes from the choice payload itself, not from a bubble
                // parameter.
                choice != null -> GameChatChoiceStage(
                    message = message,
                    isSubmitting = choice.isSubmitting,
                    onSubmitChoiceAnswer = onSubmitChoiceAnswer,
                    onSubmitChoiceSkip = onSubmitChoiceSkip
                )
                // `designBusy` becomes the stage's `regenerating` flag, and `onDesignAction` is
                // wired to its create-post action.
                design != null -> GameChatDesignStage(
                    message = message,
                    regenerating = designBusy,
                    onRegenerateDesign = onRegenerateDesign,
                    onCreatePost = onDesignAction
                )
                message.isThinking -> {
                    // 思考中的瞬态占位：标题优先取 thinkingTitle，为空时回退到 message.text
                    val title = message.thinkingTitle
                        ?.takeIf { it.isNotBlank() }
                        ?: message.text
                    // `active = true` makes the header icon spin for the whole thinking phase.
                    GameChatStageHeader(
                        title = title,
                        active = true
                    )
                    // detail 为空或与 title 相同时不显示
                    val detail = message.thinkingDetail?.takeIf {
                        // For example, with title "Planning" and detail "Planning", the detail is
                        // hidden to avoid repeating the header.
                        it.isNotBlank() && it != title
                    }
                    if (detail != null) {
                        GameChatThinkingDetail(detail)
                    }
                }
                // Only reached when no status, payload or thinking flag applies; whitespace-only
                // text renders nothing.
                message.text.isNotBlank() -> GameChatAiTextCell(message.text)
            }
        }
    }
}

/**
 * Draws the 20dp tinted logo. When `active`, one infinite transition drives two animations.
 * Rotation goes 0 to −360° linearly every 2400ms and restarts. Scale goes 1 to 0.6 over 1200ms and
 * back, so each shrink-and-grow pulse spans one full turn. When inactive, no transition is created
 * and the icon is static.
 */
@Composable
internal fun GameChatLogoIcon(
    color: Color,
    active: Boolean,
    modifier: Modifier = Modifier
) {
    val spinModifier = if (active) {
        val transition = rememberInfiniteTransition(label = "catnip")
        val rot by transition.animateFloat(
            initialValue = 0f,
            targetValue = -360f,
            animationSpec = infiniteRepeatable(
                animation = tween(2400, easing = LinearEasing),
            ),
            label = "rot"
        )
        val scale by transition.animateFloat(
            initialValue = 1f,
            targetValue = 0.6f,
            animationSpec = infiniteRepeatable(
                animation = tween(1200, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "scale"
        )
        // `rot` and `scale` are read inside the layer block, so each animation frame updates the
        // layer without recomposing the `Image`.
        Modifier.graphicsLayer {
            rotationZ = rot
            scaleX = scale
            scaleY = scale
        }
    } else Modifier
    // The caller's modifier comes first and the spin is applied after the 20dp size, so rotation
    // and scaling pivot on the center of that fixed box.
    Image(
        painter = painterResource(R.drawable.ic_chat_logo_catnip),
        contentDescription = null,
        modifier = modifier
            .size(20.dp)
            .then(spinModifier),
        colorFilter = ColorFilter.tint(color)
    )
}

/**
 * Pairs the logo with a title in the same brand color. `active` only controls whether the logo
 * spins, and the copied style forces letter spacing to 0.
 */
@Composable
internal fun GameChatStageHeader(
    title: String,
    active: Boolean
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        GameChatLogoIcon(
            color = AppColors.brandDeep,
            active = active
        )
        Text(
            text = title,
            color = AppColors.brandDeep,
            style = MaterialTheme.typography.bodyLarge.copy(
                letterSpacing = 0.sp
            )
        )
    }
}

/**
 * Muted secondary line under a thinking header, separated by 12dp of top padding.
 */
@Composable
internal fun GameChatThinkingDetail(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        color = GameChatBlack40,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Full-width assistant text with 8dp vertical padding. The line height is overridden to 24sp,
 * tighter than the 26sp used in user bubbles.
 */
@Composable
internal fun GameChatAiTextCell(
    text: String
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        color = GameChatBlack90,
        style = MaterialTheme.typography.bodyLarge.copy(
            lineHeight = 24.sp
        )
    )
}
