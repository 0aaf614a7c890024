/*
 * Shows a scrollable catalogue of AppButton in its shapes, variants and sizes, with a pressable, a
 * disabled and a loading sample on every row. AppButtonGalleryRoute writes one heading per
 * shape/variant pair with one row per size under it, then repeats the pattern for the text-less
 * Icon shape. GalleryDemoButton supplies the first, pressable sample of each row. Section labels
 * and size names are written in code as plain text, while the page title, description and button
 * text come from AppStrings.
 */
package com.zalvinia.nexus

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Builds the gallery. The 5 text shape/variant pairs times 4 sizes give 20 text rows, then 2 icon
 * variants times 4 sizes give 8 icon rows; each row holds a size label and three buttons.
 */
@Composable
fun AppButtonGalleryRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context resolves each AppStrings entry while composing.
    val context = LocalContext.current
    // Back gestures go to the same onBack as the nav bar arrow, so both ways of leaving behave the
    // same.
    BackHandler(onBack = onBack)
    // These spacing values are shared by the text and icon sections, so changing one here changes
    // both.
    val galleryItemSpacing = 12.dp
    val galleryRowSpacing = 20.dp
    val galleryRowVerticalPadding = 6.dp
    val galleryDescriptionTopPadding = 8.dp
    // Only these five pairs get text rows; the labels are shown exactly as written, with no
    // localization.
    val shapeVariantPairs = listOf(
        "Capsule / Primary" to (AppButtonShape.Capsule to AppButtonVariant.Primary),
        "Capsule / Secondary" to (AppButtonShape.Capsule to AppButtonVariant.Secondary),
        "Capsule / Tertiary" to (AppButtonShape.Capsule to AppButtonVariant.Tertiary),
        "Borderless / Primary" to (AppButtonShape.Borderless to AppButtonVariant.Primary),
        "Borderless / Secondary" to (AppButtonShape.Borderless to AppButtonVariant.Secondary)
    )
    // Sizes run from largest to smallest; both the text rows and the icon rows use this order.
    val iconSizes = listOf(AppButtonSize.L, AppButtonSize.M, AppButtonSize.S, AppButtonSize.XS)
    // The background comes before the system-bar paddings, so the subtle colour also fills the
    // area behind the status and navigation bars.
    Box(
        modifier = modifier
            .background(AppColors.backgroundSubtle)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
    ) {
        // The nav bar sits outside the scrolling column, so it stays fixed while the gallery
        // scrolls.
        Column(modifier = Modifier.fillMaxSize()) {
            // The nav bar shares the page's subtle background, and its height is fixed at 44dp.
            CatnipNavBar(
                title = AppStrings.ButtonGallery.title.get(context),
                onBack = onBack,
                backgroundColor = AppColors.backgroundSubtle,
                height = 44.dp
            )
            // Both paddings are applied after verticalScroll, so they belong to the scrolled
            // content. The 48dp bottom space therefore scrolls into view at the end rather than
            // staying pinned.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 48.dp)
            ) {
                Text(
                    text = AppStrings.ButtonGallery.description.get(context),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                    modifier = Modifier.padding(top = galleryDescriptionTopPadding, bottom = 4.dp)
                )
                // Every label and shape/variant pair produces a heading followed by one row per
                // entry in iconSizes, so this list sets the vertical order of the gallery.
                shapeVariantPairs.forEach { (label, shapeVariant) ->
                    val (shape, variant) = shapeVariant
                    // galleryRowSpacing is used as top padding on each heading, which puts 20dp
                    // above every section label.
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = galleryRowSpacing, bottom = 4.dp)
                    )
                    // Each row scrolls horizontally on its own, with a scroll state remembered per
                    // iteration, so a row wider than the screen can be panned without moving the
                    // others.
                    iconSizes.forEach { size ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(vertical = galleryRowVerticalPadding),
                            horizontalArrangement = Arrangement.spacedBy(galleryItemSpacing),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A fixed 24dp width for the size label keeps the first button in
                            // every row at the same x position, whatever the length of the size
                            // name.
                            Text(
                                text = size.name,
                                style = MaterialTheme.typography.labelSmall,
                                color = AppColors.textTertiary,
                                modifier = Modifier.width(24.dp)
                            )
                            // Each row shows one size in a fixed order: an interactive pressed
                            // demo, then a disabled sample, then a loading sample, so columns line
                            // up across sizes and variants.
                            GalleryDemoButton(shape = shape, variant = variant, size = size)
                            // The disabled and loading samples have empty click handlers; only
                            // their appearance is on display.
                            AppButton(
                                onClick = { },
                                text = AppStrings.ButtonGallery.button.get(context),
                                leadingIcon = AppIcons.penStar,
                                shape = shape,
                                variant = variant,
                                size = size,
                                enabled = false
                            )
                            // Same inputs as the disabled sample except loading = true, so the two
                            // columns differ only in that state.
                            AppButton(
                                onClick = { },
                                text = AppStrings.ButtonGallery.button.get(context),
                                leadingIcon = AppIcons.penStar,
                                shape = shape,
                                variant = variant,
                                size = size,
                                loading = true
                            )
                        }
                    }
                }
                // Icon rows are built apart from shapeVariantPairs because they always use
                // AppButtonShape.Icon and pass no text, and only Primary and Tertiary are shown
                // for that shape.
                listOf(
                    "Icon / Primary" to AppButtonVariant.Primary,
                    "Icon / Tertiary" to AppButtonVariant.Tertiary
                ).forEach { (label, variant) ->
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = galleryRowSpacing, bottom = 4.dp)
                    )
                    // Mirrors the text rows above: the same 24dp size label, then the same three
                    // samples in the same order.
                    iconSizes.forEach { size ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(vertical = galleryRowVerticalPadding),
                            horizontalArrangement = Arrangement.spacedBy(galleryItemSpacing),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The same fixed 24dp label width as the text rows, so icon buttons
                            // start at the same x position as the text buttons.
                            Text(
                                text = size.name,
                                style = MaterialTheme.typography.labelSmall,
                                color = AppColors.textTertiary,
                                modifier = Modifier.width(24.dp)
                            )
                            // For the Icon shape, GalleryDemoButton passes null text, so the demo
                            // is icon-only.
                            GalleryDemoButton(shape = AppButtonShape.Icon, variant = variant, size = size)
                            // text = null with the Icon shape makes these samples icon-only,
                            // showing arrowUpFill.
                            AppButton(
                                onClick = { },
                                text = null,
                                leadingIcon = AppIcons.arrowUpFill,
                                shape = AppButtonShape.Icon,
                                variant = variant,
                                size = size,
                                enabled = false
                            )
                            AppButton(
                                onClick = { },
                                text = null,
                                leadingIcon = AppIcons.arrowUpFill,
                                shape = AppButtonShape.Icon,
                                variant = variant,
                                size = size,
                                loading = true
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders a row's pressable first sample: a real AppButton whose forceInteraction follows its own
 * interaction source. It is labelled "Pressed" for text shapes and has no text for the Icon shape.
 */
@Composable
private fun GalleryDemoButton(
    shape: AppButtonShape,
    variant: AppButtonVariant,
    size: AppButtonSize
) {
    // Remembered per call site, so each demo button keeps its own press state across
    // recompositions instead of starting from a fresh source.
    val interactionSource = remember { MutableInteractionSource() }
    // Pressed state is read back from the same source that is handed to AppButton, so the forced
    // Pressed look holds only while a real press is in progress; at rest the demo renders as a
    // normal button.
    val isPressed by interactionSource.collectIsPressedAsState()
    // The 48dp minimum height applies only to this demo, so at small sizes it can stand taller
    // than the disabled and loading samples beside it.
    AppButton(
        onClick = { },
        text = if (shape == AppButtonShape.Icon) null else "Pressed",
        leadingIcon = AppIcons.penStar,
        shape = shape,
        variant = variant,
        size = size,
        modifier = Modifier.heightIn(min = 48.dp),
        interactionSource = interactionSource,
        forceInteraction = if (isPressed) ForceButtonInteraction.Pressed else ForceButtonInteraction.None
    )
}
