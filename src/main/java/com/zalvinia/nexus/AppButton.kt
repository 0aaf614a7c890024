package com.zalvinia.nexus

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalvinia.nexus.ui.theme.AppColors

/** Black at roughly 6% opacity, used as the tertiary background. */
private val Black6 = Color(0x0F000000)

/** Resolves the dimensions for a given shape x size combination. */
private fun resolveMetrics(shape: AppButtonShape, size: AppButtonSize): AppButtonMetrics =
    if (shape == AppButtonShape.Icon) {
        when (size) {
            // Icon buttons use a smaller padding than other shapes. For example, L is 44.dp tall
            // with 12.dp padding around a 20.dp icon.
            AppButtonSize.L -> AppButtonMetrics(44.dp, 12.dp, 12.dp, 14, 20.dp, 20.dp)
            AppButtonSize.M -> AppButtonMetrics(40.dp, 10.dp, 10.dp, 14, 20.dp, 20.dp)
            AppButtonSize.S -> AppButtonMetrics(36.dp, 9.dp, 9.dp, 14, 18.dp, 18.dp)
            AppButtonSize.XS -> AppButtonMetrics(32.dp, 9.dp, 9.dp, 14, 14.dp, 14.dp)
        }
    } else {
        val capsule = shape == AppButtonShape.Capsule
        when (size) {
            // Field order is height, horizontal padding, icon-only padding, font size in sp, icon
            // side, spinner side. For example, a Capsule L button is 52.dp tall with 26.dp side
            // padding and 16sp text. Borderless gets 0.dp padding on both sides.
            AppButtonSize.L -> AppButtonMetrics(52.dp, if (capsule) 26.dp else 0.dp, if (capsule) 16.dp else 0.dp, 16, 20.dp, 20.dp)
            AppButtonSize.M -> AppButtonMetrics(44.dp, if (capsule) 18.dp else 0.dp, if (capsule) 12.dp else 0.dp, 16, 20.dp, 20.dp)
            AppButtonSize.S -> AppButtonMetrics(if (capsule) 36.dp else 32.dp, if (capsule) 12.dp else 0.dp, if (capsule) 8.dp else 0.dp, 14, 16.dp, 14.dp)
            AppButtonSize.XS -> AppButtonMetrics(if (capsule) 32.dp else 28.dp, if (capsule) 9.dp else 0.dp, if (capsule) 8.dp else 0.dp, 14, 14.dp, 12.dp)
        }
    }

/** Returns `Pair(background, foreground)` for the given shape
 *  x variant combination. */
private fun resolvePalette(shape: AppButtonShape, variant: AppButtonVariant): Pair<Color, Color> =
    when (shape) {
        AppButtonShape.Capsule -> when (variant) {
            AppButtonVariant.Primary -> AppColors.brandPrimary to AppColors.textPrimary
            AppButtonVariant.Secondary -> AppColors.textPrimary to AppColors.white
            AppButtonVariant.Tertiary -> Black6 to AppColors.textPrimary
        }

        AppButtonShape.Borderless -> when (variant) {
            // Borderless always has a transparent background. Only Primary uses the brand colour
            // for its text and icons, while every other variant uses textPrimary.
            AppButtonVariant.Primary -> Color.Transparent to AppColors.brandPressed
            else -> Color.Transparent to AppColors.textPrimary
        }

        AppButtonShape.Icon -> when (variant) {
            AppButtonVariant.Primary -> AppColors.brandPrimary to AppColors.textPrimary
            AppButtonVariant.Secondary -> AppColors.textPrimary to AppColors.white
            AppButtonVariant.Tertiary -> Black6 to AppColors.textPrimary
        }
    }

// ==================== Component ====================

/**
 * Standard app button.
 *
 * A single `Box` with a fixed height, rounded pill background,
 * center-aligned content row, a circular spinner overlay when
 * `loading` is true, and press-state alpha 0.8 / disabled alpha 0.4.
 *
 * @param onClick called on tap (suppressed while `loading` or
 *   `enabled == false`).
 * @param text displayed label; omit for an icon-only button.
 * @param shape capsule / borderless / icon-square picker.
 * @param variant primary / secondary / tertiary colour lookup axis.
 * @param size XS / S / M / L dimension axis.
 * @param enabled when false the composite drops to alpha 0.4 and
 *   block taps.
 * @param loading hides the content behind a spinner; tap is suppressed.
 * @param leadingIcon optional drawable resource id.
 * @param trailingIcon optional drawable resource id.
 * @param iconTint overrides the computed content colour used to tint
 *   the icons; `Color.Unspecified` disables tinting.
 * @param fillWidth expand horizontally to fill the parent container.
 * @param interactionSource source for the press state; one is remembered when none is given.
 * @param forceInteraction draws the button as pressed whatever the real touch state is.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
    shape: AppButtonShape = AppButtonShape.Capsule,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    size: AppButtonSize = AppButtonSize.M,
    enabled: Boolean = true,
    loading: Boolean = false,
    @DrawableRes leadingIcon: Int? = null,
    @DrawableRes trailingIcon: Int? = null,
    iconTint: Color? = null,
    fillWidth: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
    forceInteraction: ForceButtonInteraction = ForceButtonInteraction.None,
) {
    val metrics = resolveMetrics(shape, size)
    val (backgroundColor, contentColor) = resolvePalette(shape, variant)

    // Without a caller's source one is remembered so the pressed state survives recomposition.
    // The same source is passed to clickable below.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val isPressed by source.collectIsPressedAsState()

    // Disabled wins over pressed, so a disabled button always shows 0.4. While loading, a press
    // never dims it, because the click is disabled anyway.
    val pressAlpha: Float = when {
        !enabled -> 0.4f
        (isPressed || forceInteraction == ForceButtonInteraction.Pressed) && !loading -> 0.8f
        else -> 1f
    }

    // An empty string counts as no text, so the button switches to the icon-only padding.
    val hasText = !text.isNullOrEmpty()
    // With no text, iconOnlyPadding is used. For Borderless, both paddings are 0.dp at every size,
    // so its width comes only from the content.
    val horizontalPadding: Dp = if (!hasText) metrics.iconOnlyPadding else metrics.horizontalPadding
    val gap: Dp = 4.dp
    val resolvedIconTint: Color = iconTint ?: contentColor

    val baseModifier = if (fillWidth) modifier.fillMaxWidth() else modifier

    // Modifier order matters: alpha is applied before clip and background, so the whole button,
    // background included, fades together. Padding comes after clickable, so the padded area still
    // takes taps.
    val buttonModifier = baseModifier
        .height(metrics.height)
        .alpha(pressAlpha)
        .clip(RoundedCornerShape(50))
        .background(color = backgroundColor)
        .clickable(
            interactionSource = source,
            indication = null,
            enabled = enabled && !loading,
            onClick = onClick
        )
        .padding(horizontal = horizontalPadding, vertical = 0.dp)


    // RoundedCornerShape(50) means 50% corner radius, so at every height the ends are fully round.
    Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
        Row(
            modifier = Modifier.alpha(if (loading) 0f else 1f),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (leadingIcon != null) {
                Image(
                    painter = painterResource(leadingIcon),
                    contentDescription = null,
                    colorFilter = if (iconTint == Color.Unspecified) null else ColorFilter.tint(resolvedIconTint),

                    modifier = Modifier.size(metrics.iconSide)
                )
            }
            if (hasText) {
                Text(
                    text = text,
                    fontSize = metrics.fontSize.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = contentColor,
                    maxLines = 1,
                )
            }
            if (trailingIcon != null) {
                Image(
                    painter = painterResource(trailingIcon),
                    contentDescription = null,
                    colorFilter = if (iconTint == Color.Unspecified) null else ColorFilter.tint(resolvedIconTint),

                    modifier = Modifier.size(metrics.iconSide)
                )
            }
        }

        // The spinner sits in the same Box as the row and is centred over it. It uses the content
        // colour so it stays visible on every background.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(metrics.spinnerSide),
                strokeWidth = 2.dp,
                color = contentColor,
            )
        }
    }
}
