/*
 * Builds the sign-in screen and the small confirm-dialog and button pieces it shares with other
 * screens. FullscreenLoginRoute owns no login logic: it logs a page view, reveals a skip action
 * after a delay, and forwards each tap to the callbacks it was given, while the caller supplies
 * isLoading and errorMessage. Both provider buttons go through AuthProviderButton to AppButton,
 * and the legal line is built by LoginTermsText. CatnipConfirmDialog lays out two
 * AlertActionButton pills, treating a dismissal of the dialog the same as pressing cancel.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.delay

@Composable
internal fun FullscreenLoginRoute(
    onDismiss: () -> Unit,
    onEmailLoginRequested: () -> Unit,
    onGoogleLoginRequested: () -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
) {
    // The Unit key runs this once each time the route enters composition, so recomposing after
    // isLoading or errorMessage changes does not log the page again.
    LaunchedEffect(Unit) {
        CatnipsAnalytics.enterPage("login")
    }
    // Held with remember, so the flag resets and the three-second wait starts over whenever the
    // route leaves composition and comes back.
    var showSkip by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(3000)
        showSkip = true
    }
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    // The gradient fills whatever size the caller's modifier gives; Box adds no size of its own
    // here.
    Box(
        modifier = modifier
            .background(
                Brush.linearGradient(
                    listOf(
                        ComposeColor(0xFFC6FF2E),
                        ComposeColor(0xFFE8FF9A),
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The backdrop is drawn at 10% opacity and cropped to fill the whole screen behind the
        // gradient.
        Image(
            painter = painterResource(R.drawable.brand_splash_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.1f),
            contentScale = ContentScale.Crop,
        )
        // Skip stays invisible until the delay above has passed
        TextButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPaddingCompat()
                .padding(top = 6.dp, end = 16.dp)
                .alpha(if (showSkip) 1f else 0f),
        ) {
            Text(
                text = AppStrings.Account.skip.get(context),
                color = AppColors.textDisabled,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The fixed 180dp top padding places the logo block from the top edge, independent of the
        // bottom panel's height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 180.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.brand_app_logo),
                contentDescription = null,
                modifier = Modifier.size(132.dp),
            )
            Image(
                painter = painterResource(R.drawable.brand_app_logo_label),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .width(190.dp)
                    .height(50.dp),
                contentScale = ContentScale.Fit,
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                // Large white circle whose top edge forms the curved bottom panel
                .drawBehind {
                    // With the centre one radius below the column's top, the circle's top touches
                    // y = 0 at the middle and curves down at the sides. On a 360dp-wide column the
                    // edges sit about 596 − √(596² − 180²) ≈ 28dp lower, which the 56dp top
                    // padding clears.
                    drawCircle(
                        color = AppColors.white,
                        radius = 596.dp.toPx(),
                        center = Offset(size.width / 2f, 596.dp.toPx()),
                    )
                }
                .padding(top = 56.dp)
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Null, empty and whitespace-only messages all hide the line; once the check passes,
            // errorMessage is smart-cast to String.
            if (!errorMessage.isNullOrBlank()) {
                Text(
                    text = errorMessage,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }

            // While isLoading is true both buttons are disabled, but only this Google button shows
            // the loading state.
            AuthProviderButton(
                text = AppStrings.Account.continueWithGoogle.get(context),
                type = TabIconType.Google,
                primary = true,
                enabled = !isLoading,
                loading = isLoading,
                onClick = onGoogleLoginRequested,
            )
            AuthProviderButton(
                text = AppStrings.Account.continueWithEmail.get(context),
                type = TabIconType.Envelope,
                primary = false,
                enabled = !isLoading,
                onClick = onEmailLoginRequested,
            )
            // Each link opens its page through the platform URI handler; LoginTermsText itself
            // only reports the click.
            LoginTermsText(
                onTermsClick = { uriHandler.openUri("https://www.brand-site.example/terms") },
                onPrivacyClick = { uriHandler.openUri("https://www.brand-site.example/privacy") },
                modifier = Modifier
                    .width(280.dp)
                    .padding(top = 8.dp),
            )
        }
    }
}

@Composable
internal fun LoginTermsText(
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val linkColor = AppColors.textSecondary
    // The sentence is assembled from separate localized pieces joined by single spaces, and only
    // the two document names carry link annotations.
    val annotated = buildAnnotatedString {
        append(AppStrings.Account.byContinuingAgree.get(context))
        append(" ")
        // The tag is just a label on the annotation; the click is handled by
        // linkInteractionListener, which calls the caller's callback.
        withLink(
            LinkAnnotation.Clickable(
                tag = "https://www.brand-site.example/terms",
                linkInteractionListener = { onTermsClick() },
                styles = TextLinkStyles(SpanStyle(textDecoration = TextDecoration.Underline)),
            ),
        ) {
            append(AppStrings.Account.termsOfServiceInline.get(context))
        }
        append(" ")
        // The connector is trimmed so that any whitespace inside the localized string cannot
        // double the spaces appended on each side.
        append(AppStrings.Account.andConnector.get(context).trim())
        append(" ")
        withLink(
            LinkAnnotation.Clickable(
                tag = "https://www.brand-site.example/privacy",
                linkInteractionListener = { onPrivacyClick() },
                styles = TextLinkStyles(SpanStyle(textDecoration = TextDecoration.Underline)),
            ),
        ) {
            append(AppStrings.Account.privacyPolicyInline.get(context))
        }
        append(".")
    }
    // linkColor is applied to the whole sentence, so the links differ from the surrounding text
    // only by their underline.
    Text(
        text = annotated,
        modifier = modifier,
        style = MaterialTheme.typography.labelSmall.copy(
            color = linkColor,
            textAlign = TextAlign.Center,
        ),
    )
}

@Composable
internal fun CatnipConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    cancelText: String? = null,
) {
    val context = LocalContext.current
    // Tapping outside the dialog or pressing back calls onCancel, exactly like the cancel button.
    Dialog(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .width(302.dp)
                .clip(RoundedCornerShape(36.dp))
                .background(AppColors.backgroundPage)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = message,
                    color = AppColors.textPrimary.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
            // Both buttons have weight 1f, so they split the row evenly: 302dp minus 40dp of
            // padding minus 12dp of spacing leaves 250dp, or 125dp for each.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A null cancelText falls back to the shared localized cancel label.
                AlertActionButton(
                    text = cancelText ?: AppStrings.Common.cancel.get(context),
                    containerColor = ComposeColor.Black.copy(alpha = 0.06f),
                    contentColor = AppColors.textPrimary,
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                )
                // The confirm action always uses the error color, so this dialog suits destructive
                // choices.
                AlertActionButton(
                    text = confirmText,
                    containerColor = AppColors.semanticError,
                    contentColor = AppColors.white,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
internal fun AlertActionButton(
    text: String,
    containerColor: ComposeColor,
    contentColor: ComposeColor,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 22dp corner radius is half the 44dp height, which turns the box into a full pill.
    // Clipping comes before background and clickable so the fill and the press ripple both stay
    // inside that shape.
    Box(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(containerColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = contentColor,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The 18dp size lives in the default modifier, so a caller who passes its own modifier must also
 * set a size.
 */
@Composable
internal fun BlackLoaderCircle(
    modifier: Modifier = Modifier.size(18.dp),
    strokeWidth: Dp = 2.dp,
) {
    CircularProgressIndicator(
        modifier = modifier,
        color = AppColors.textPrimary,
        strokeWidth = strokeWidth,
    )
}

@Composable
internal fun AuthProviderButton(
    text: String,
    type: TabIconType,
    primary: Boolean,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit = {},
) {
    // Primary maps to the Primary variant and everything else to Tertiary. Both variants use the
    // large capsule shape and fill the available width.
    AppButton(
        text = text,
        onClick = onClick,
        enabled = enabled,
        loading = loading,
        variant = if (primary) AppButtonVariant.Primary else AppButtonVariant.Tertiary,
        shape = AppButtonShape.Capsule,
        size = AppButtonSize.L,
        leadingIcon = type.resourceId(filled = false),
        iconTint = if (type == TabIconType.Google) ComposeColor.Unspecified else null,
        fillWidth = true,
    )
}
