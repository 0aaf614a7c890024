/*
 * Compose helpers that turn system bar and keyboard sizes into Dp, a centred empty-state layout,
 * and image helpers for uploads. The bar helpers read fixed platform dimension resources once,
 * while the keyboard helper follows live window insets through a layout listener. The image path
 * runs in order: decodeSampledBitmap reads a content Uri off the main thread into a downsampled
 * bitmap, then bitmapToAvatarPart turns that bitmap into a JPEG multipart part and recycles it.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.ViewTreeObserver
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Composable
fun rememberStatusBarHeight(): Dp {
    val context = LocalContext.current
    val density = LocalDensity.current
    return remember {
        with(density) {
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            val px = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
            px.toDp()
        }
    }
}

@Composable
fun Modifier.navigationBarsPadding(): Modifier = padding(bottom = rememberNavigationBarHeight())

@Composable
fun rememberNavigationBarHeight(): Dp {
    val context = LocalContext.current
    val density = LocalDensity.current
    return remember {
        with(density) {
            val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val px = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
            px.toDp()
        }
    }
}

@Composable
fun Modifier.statusBarsPaddingCompat(): Modifier = this.padding(top = rememberStatusBarHeight())

/**
 * Starts at 0 until the first layout pass; because the result is read from state, each listener
 * update recomposes callers with the new height.
 */
@Composable
fun rememberImeBottomHeight(): Dp {
    val view = LocalView.current
    val density = LocalDensity.current
    val value = remember { mutableStateOf(0) }
    // Keyed on view, so a new view re-registers the listener, and onDispose removes it so the
    // observer does not keep a listener for a composable that has left.
    DisposableEffect(view) {
        // Keyboard height above the navigation bar, refreshed on every layout pass
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rootInsets = ViewCompat.getRootWindowInsets(view)
            val imeBottom = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
            val navBottom = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
            // For example, IME bottom 900px and navigation bottom 130px give 770px, about 280dp at
            // density 2.75; a hidden keyboard gives 0 - 130, clamped to 0, and null root insets
            // give 0.
            value.value = (imeBottom - navBottom).coerceAtLeast(0)
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
    return with(density) { value.value.toDp() }
}

/**
 * Each part (image, title, description, button) appears only when given, so empty inputs collapse
 * to nothing.
 */
@Composable
fun CatnipEmptyState(
    modifier: Modifier = Modifier,
    title: String? = null,
    description: String? = null,
    painter: Painter? = null,
    imageSpacing: Dp = 16.dp,
    buttonText: String? = null,
    buttonVariant: EmptyStateButtonVariant = EmptyStateButtonVariant.Tertiary,
    onButtonClick: (() -> Unit)? = null
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .widthIn(max = 340.dp)
                .padding(horizontal = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (painter != null) {
                Image(
                    painter = painter,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(imageSpacing))
            }
            if (!title.isNullOrEmpty()) {
                Text(
                    text = title,
                    color = AppColors.textPrimary,
                    fontSize = 20.sp,
                    lineHeight = 26.sp,
                    letterSpacing = (-0.2).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
            if (!description.isNullOrEmpty()) {
                // The 8dp gap appears only when a title is drawn above the description.
                if (!title.isNullOrEmpty()) Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = description,
                    color = AppColors.textTertiary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Both text and a handler are required; if either is missing, the button and its
            // spacer are left out.
            if (!buttonText.isNullOrEmpty() && onButtonClick != null) {
                Spacer(modifier = Modifier.height(16.dp))
                EmptyStateButton(text = buttonText, variant = buttonVariant, onClick = onButtonClick)
            }
        }
    }
}

/**
 * A 36dp tall box with 18dp corners, which gives fully round ends; clip comes before background
 * and clickable so both the fill and the ripple follow the shape, and padding comes last so the
 * whole pill stays tappable.
 */
@Composable
private fun EmptyStateButton(
    text: String,
    variant: EmptyStateButtonVariant,
    onClick: () -> Unit
) {
    val bg = when (variant) {
        EmptyStateButtonVariant.Primary -> AppColors.brandPrimary
        EmptyStateButtonVariant.Tertiary -> AppColors.textPrimary.copy(alpha = 0.06f)
    }
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1
        )
    }
}

/**
 * Decodes in two passes: bounds only first, then pixels at a power-of-two inSampleSize. Any
 * exception or unopenable stream yields null, and the IO dispatcher lets callers invoke it from
 * the main thread.
 */
suspend fun decodeSampledBitmap(
    context: Context,
    uri: Uri,
    reqPx: Int
): Bitmap? = withContext(Dispatchers.IO) {
    runCatching {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        // If the bounds pass fails, outWidth and outHeight stay -1, so longest becomes 1 and
        // sample stays 1.
        val longest = maxOf(opts.outWidth, opts.outHeight).coerceAtLeast(1)
        // Power-of-two sample size so the longest side does not exceed reqPx
        var sample = 1
        // For a 4000x3000 image and reqPx 512, the longest side goes 4000, 2000, 1000, 500, so
        // sample is 8 and the result is about 500x375.
        while (longest / sample > reqPx) sample *= 2
        val decodeOpts = BitmapFactory.Options().apply {
            inSampleSize = sample
            // RGB_565 uses half the memory of ARGB_8888 but drops transparency.
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
    }.getOrNull()
}

/**
 * The form field is named avatar with file name avatar.jpg and type image/jpeg; JPEG quality is
 * 80.
 */
fun bitmapToAvatarPart(bitmap: Bitmap): MultipartBody.Part {
    val bos = java.io.ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
    // The bitmap is recycled here, so callers must not draw or reuse it after this call.
    bitmap.recycle()
    val bytes = bos.toByteArray()
    val body = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData("avatar", "avatar.jpg", body)
}

/**
 * const val makes these compile-time constants, inlined at each use site.
 */
const val TERMS_OF_SERVICE_URL = "https://app.sample-company.example/terms"
const val PRIVACY_POLICY_URL   = "https://app.sample-company.example/privacy"
