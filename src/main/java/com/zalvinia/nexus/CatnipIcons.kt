/*
 * Maps home tabs and named icon kinds to drawable resource ids, draws them as tinted Compose
 * images, and supplies each tab's title and placeholder text. A HomeTab becomes a TabIconType
 * through iconType. resourceId then picks the outline or filled drawable, and CatnipIcon loads it
 * with painterResource and applies the tint. The second CatnipIcon overload skips the lookup and
 * takes a raw resource id. None of the when mappings has an else branch, so each new HomeTab or
 * TabIconType value needs a branch here before the code compiles.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource

import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.ui.theme.AppColors

// ============================================================================
// Icons
// ============================================================================

@Composable
internal fun CatnipIcon(type: TabIconType, modifier: Modifier = Modifier, selected: Boolean = false, tint: Color? = AppColors.textPrimary) {
    // selected is passed as the filled flag of resourceId. A null tint sets no ColorFilter, so the
    // drawable keeps its own colors. The null contentDescription makes accessibility services
    // treat the icon as decorative.
    Image(
        painter = painterResource(type.resourceId(selected)),
        contentDescription = null,
        modifier = modifier,
        colorFilter = tint?.let { ColorFilter.tint(it) },
    )
}

/**
 * Same drawing as the typed overload, for drawables that have no TabIconType; with no type there
 * is also no filled variant to pick.
 */
@Composable
internal fun CatnipIcon(iconRes: Int, modifier: Modifier = Modifier, tint: Color? = AppColors.textPrimary) {
    Image(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = modifier,
        colorFilter = tint?.let { ColorFilter.tint(it) },
    )
}

/**
 * Each tab maps to exactly one icon kind; Drafts uses Draft, Create uses Plus and Activity uses
 * Bell.
 */
internal val HomeTab.iconType: TabIconType
    get() = when (this) {
        HomeTab.Home     -> TabIconType.Home
        HomeTab.Drafts   -> TabIconType.Draft
        HomeTab.Create   -> TabIconType.Plus
        HomeTab.Activity -> TabIconType.Bell
        HomeTab.Profile  -> TabIconType.Profile
    }

/**
 * Only the first seven kinds have a filled variant. For example, Heart with filled true gives
 * likeFill and with false gives like.
 */
internal fun TabIconType.resourceId(filled: Boolean): Int = when (this) {
    TabIconType.Home     -> if (filled) AppIcons.homeFill     else AppIcons.home
    TabIconType.Draft    -> if (filled) AppIcons.draftFill    else AppIcons.draft
    TabIconType.Plus     -> if (filled) AppIcons.plusFill     else AppIcons.plus
    TabIconType.Bell     -> if (filled) AppIcons.bellFill     else AppIcons.bell
    TabIconType.Profile  -> if (filled) AppIcons.profileFill  else AppIcons.profile
    TabIconType.Heart    -> if (filled) AppIcons.likeFill     else AppIcons.like
    TabIconType.Comment  -> if (filled) AppIcons.bubbleLeftLTRFill else AppIcons.bubbleLeftLTR
    // From here on the filled flag is ignored, so Camera gives cameraFill whether or not the icon
    // is selected.
    TabIconType.Camera   -> AppIcons.cameraFill
    TabIconType.Share    -> AppIcons.arrowTurnUpRight
    TabIconType.Google   -> AppIcons.logoGoogle
    TabIconType.Envelope -> AppIcons.envelope
    TabIconType.ChevronLeft -> AppIcons.chevronLeftOffsetLTR
    TabIconType.ChevronRight -> AppIcons.chevronRightOffsetLTR
    TabIconType.XMark -> AppIcons.xMark
    TabIconType.EyeClosed -> AppIcons.eyeClose
    TabIconType.EyeOn -> AppIcons.eyeOn
    TabIconType.Settings -> AppIcons.toothedGear
    TabIconType.Assets -> AppIcons.asset
    TabIconType.Remix -> AppIcons.remix
    TabIconType.ImageAlt -> AppIcons.imageAlt1
    TabIconType.Sticker -> AppIcons.sticker
    TabIconType.Keyboard -> AppIcons.keyboard
    TabIconType.Microphone -> AppIcons.microphone
    TabIconType.Effects -> AppIcons.effectsFill
    TabIconType.MusicNote -> AppIcons.musicNoteSAlt
    TabIconType.ImageAltFill -> AppIcons.imageAlt1Fill
    TabIconType.CameraFill -> AppIcons.cameraFill
    TabIconType.ImagePlus -> AppIcons.imagePlus
    TabIconType.Tick         -> AppIcons.tick
    TabIconType.ArrowUpFill  -> AppIcons.arrowUpFill
    TabIconType.Crop         -> AppIcons.crop
    TabIconType.Mirror       -> AppIcons.mirror
    TabIconType.Cutout       -> AppIcons.removeBackground
    TabIconType.Erase        -> AppIcons.erase
    TabIconType.Reset        -> AppIcons.arrowCounterClockwise
    // Rotate90, MarkRead and ContentCut resolve straight to R.drawable ids instead of going
    // through AppIcons.
    TabIconType.Rotate90     -> R.drawable.ic_create_rotate90
    TabIconType.Freedom      -> AppIcons.freedom
    TabIconType.Undo         -> AppIcons.arrowTurnLeftLTR
    TabIconType.Redo         -> AppIcons.arrowTurnRightLTR
    TabIconType.PlayFill -> AppIcons.playFill
    TabIconType.PauseFill -> AppIcons.pauseFill
    TabIconType.ChevronLeftFill -> AppIcons.chevronLeftOffsetFillLTR
    TabIconType.ChevronRightFill -> AppIcons.chevronRightOffsetFillLTR
    TabIconType.Pen -> AppIcons.pen
    TabIconType.TwoColumn -> AppIcons.twoColumn
    TabIconType.ArrowDownToLine -> AppIcons.arrowDownToLine
    TabIconType.ExclamationTriangle -> AppIcons.exclamationMarkTriangle
    TabIconType.BlockFill -> AppIcons.blockFill
    TabIconType.EllipsisHorizontal -> AppIcons.ellipsisHorizontal
    TabIconType.Delete2 -> AppIcons.delete2
    TabIconType.Replace -> AppIcons.replace
    TabIconType.MarkRead -> R.drawable.ic_app_mark_read
    TabIconType.Video -> AppIcons.video
    TabIconType.ContentCut -> R.drawable.ic_app_content_cut
    TabIconType.DocOnDoc -> AppIcons.docOnDoc
    TabIconType.CircleAlert -> AppIcons.circleAlert
}


// ============================================================================
// Content
// ============================================================================

internal val HomeTab.titleText: String
    get() = when (this) {
        // These titles are hard-coded English strings, not string resources, so they are not
        // localized.
        HomeTab.Home     -> "Home"
        HomeTab.Drafts   -> "Drafts"
        HomeTab.Create   -> "Create"
        HomeTab.Activity -> "Activity"
        HomeTab.Profile  -> "Profile"
    }

/**
 * Home returns the short label "Feed", while every other tab returns a full sentence describing
 * what will appear there.
 */
internal val HomeTab.placeholderText: String
    get() = when (this) {
        HomeTab.Home     -> "Feed"
        HomeTab.Drafts   -> "Your saved drafts will appear here after login."
        HomeTab.Create   -> "Create a new Catnip experience."
        HomeTab.Activity -> "Likes, comments, and follows will appear here."
        HomeTab.Profile  -> "Your profile and published work will appear here."
    }
