/*
 * Gives UI code one place to get the app's drawable icons: each property reads a generated
 * R.drawable field, so callers write AppIcons.name instead of using R.drawable directly. The
 * object has no other state, and Kotlin runs its initializer once, on first access to any member.
 * Entries are kept in alphabetical order of the resource file name, which puts a base icon next to
 * the variants whose names extend it.
 */
package com.zalvinia.nexus

/**
 * 项目统一图标索引（Compose 可直接引用）
 */
object AppIcons {
  /**
   * Each property name is its resource name with the ic_ prefix dropped and the remaining
   * underscore-separated parts joined in camel case, e.g. ic_add_sticker becomes addSticker. The
   * inferred type is Int, the resource ID, so a deleted or renamed drawable fails compilation here
   * rather than at runtime. The build assigns these IDs and they can differ between builds, so
   * persist the property name, not the number.
   */
  val addSticker = R.drawable.ic_add_sticker
  val apple = R.drawable.ic_apple
  val arrowAspectRatio = R.drawable.ic_arrow_aspect_ratio
  val arrowCounterClockwise = R.drawable.ic_arrow_counter_clockwise
  /**
   * Order is by file name, character by character: ic_arrow_down comes before
   * ic_arrow_down_circle_fill, and ic_arrow_down_circle_ltr comes before ic_arrow_down_fill
   * because c precedes f.
   */
  val arrowDown = R.drawable.ic_arrow_down
  val arrowDownCircleFill = R.drawable.ic_arrow_down_circle_fill
  /**
   * The ltr segment is written in capitals, giving arrowDownCircleLTR, and it stays capitalised
   * mid-name too, as in bubbleLeftLTRFill below.
   */
  val arrowDownCircleLTR = R.drawable.ic_arrow_down_circle_ltr
  val arrowDownFill = R.drawable.ic_arrow_down_fill
  val arrowDownToLine = R.drawable.ic_arrow_down_to_line
  val arrowDownToLineFill = R.drawable.ic_arrow_down_to_line_fill
  val arrowHistory = R.drawable.ic_arrow_history
  val arrowLeftArrowRight = R.drawable.ic_arrow_left_arrow_right
  val arrowLeftCircleFill = R.drawable.ic_arrow_left_circle_fill
  val arrowLeftCircleLTR = R.drawable.ic_arrow_left_circle_ltr
  val arrowLeftFillLTR = R.drawable.ic_arrow_left_fill_ltr
  val arrowLeftLTR = R.drawable.ic_arrow_left_ltr
  val arrowPosition = R.drawable.ic_arrow_position
  val arrowRightCircleFill = R.drawable.ic_arrow_right_circle_fill
  val arrowRightCircleLTR = R.drawable.ic_arrow_right_circle_ltr
  val arrowRightFillLTR = R.drawable.ic_arrow_right_fill_ltr
  val arrowRightLTR = R.drawable.ic_arrow_right_ltr
  val arrowSelect = R.drawable.ic_arrow_select
  /**
   * An underscore sorts before a letter, so ic_arrow_to_top and its fill variant come before
   * ic_arrow_top.
   */
  val arrowToTop = R.drawable.ic_arrow_to_top
  val arrowToTopFill = R.drawable.ic_arrow_to_top_fill
  val arrowTop = R.drawable.ic_arrow_top
  val arrowTurnLeftLTR = R.drawable.ic_arrow_turn_left_ltr
  val arrowTurnLeftRectangle = R.drawable.ic_arrow_turn_left_rectangle
  val arrowTurnRightLTR = R.drawable.ic_arrow_turn_right_ltr
  val arrowTurnUpRight = R.drawable.ic_arrow_turn_up_right
  val arrowUpCircleFill = R.drawable.ic_arrow_up_circle_fill
  val arrowUpCircleLTR = R.drawable.ic_arrow_up_circle_ltr
  val arrowUpFill = R.drawable.ic_arrow_up_fill
  val arrowUpLeftFillLTR = R.drawable.ic_arrow_up_left_fill_ltr
  val arrowUpLeftLTR = R.drawable.ic_arrow_up_left_ltr
  val arrowUpRightFillLTR = R.drawable.ic_arrow_up_right_fill_ltr
  val arrowUpRightLTR = R.drawable.ic_arrow_up_right_ltr
  val arrowUpToLine = R.drawable.ic_arrow_up_to_line
  val arrowUpToLineFill = R.drawable.ic_arrow_up_to_line_fill
  val asset = R.drawable.ic_asset
  val at = R.drawable.ic_at
  val bell = R.drawable.ic_bell
  val bellFill = R.drawable.ic_bell_fill
  val blockFill = R.drawable.ic_block_fill
  val bubbleLeftLTR = R.drawable.ic_bubble_left_ltr
  val bubbleLeftLTRFill = R.drawable.ic_bubble_left_ltr_fill
  val camera = R.drawable.ic_camera
  /**
   * enhancephoto is one segment in the file name, so it stays a single lowercase word here rather
   * than being split.
   */
  val cameraEnhancephotoFill = R.drawable.ic_camera_enhancephoto_fill
  val cameraFill = R.drawable.ic_camera_fill
  val cameraFilter = R.drawable.ic_camera_filter
  val cameraFilterFill = R.drawable.ic_camera_filter_fill
  val cameraPlus = R.drawable.ic_camera_plus
  val chevronDown = R.drawable.ic_chevron_down
  val chevronLeftObtuseFillLTR = R.drawable.ic_chevron_left_obtuse_fill_ltr
  val chevronLeftOffsetFillLTR = R.drawable.ic_chevron_left_offset_fill_ltr
  val chevronLeftOffsetLTR = R.drawable.ic_chevron_left_offset_ltr
  val chevronRightObtuseFillLTR = R.drawable.ic_chevron_right_obtuse_fill_ltr
  val chevronRightOffsetFillLTR = R.drawable.ic_chevron_right_offset_fill_ltr
  val chevronRightOffsetLTR = R.drawable.ic_chevron_right_offset_ltr
  val chevronUp = R.drawable.ic_chevron_up
  val circleAlert = R.drawable.ic_circle_alert
  val crop = R.drawable.ic_crop
  /**
   * delete2 keeps its digit attached because the file name has no underscore before it.
   */
  val delete2 = R.drawable.ic_delete2
  val docOnDoc = R.drawable.ic_doc_on_doc
  val doubleCheck = R.drawable.ic_double_check
  val draft = R.drawable.ic_draft
  val draftFill = R.drawable.ic_draft_fill
  val draw = R.drawable.ic_draw
  val effectsFill = R.drawable.ic_effects_fill
  val ellipsisHorizontal = R.drawable.ic_ellipsis_horizontal
  val envelope = R.drawable.ic_envelope
  val erase = R.drawable.ic_erase
  val exclamationMarkTriangle = R.drawable.ic_exclamation_mark_triangle
  val eyeClose = R.drawable.ic_eye_close
  val eyeOn = R.drawable.ic_eye_on
  val freedom = R.drawable.ic_freedom
  val fxSound = R.drawable.ic_fx_sound
  val gripVertical = R.drawable.ic_grip_vertical
  val group = R.drawable.ic_group
  val home = R.drawable.ic_home
  val homeFill = R.drawable.ic_home_fill
  val idea = R.drawable.ic_idea
  /**
   * A numeric segment is kept as is, so ic_image_alt_1 maps to imageAlt1 and its fill variant to
   * imageAlt1Fill.
   */
  val imageAlt1 = R.drawable.ic_image_alt_1
  val imageAlt1Fill = R.drawable.ic_image_alt_1_fill
  val imageEdit = R.drawable.ic_image_edit
  val imageMake = R.drawable.ic_image_make
  val imagePlus = R.drawable.ic_image_plus
  val intiveUser = R.drawable.ic_intive_user
  val keyboard = R.drawable.ic_keyboard
  val keyboardCollapse = R.drawable.ic_keyboard_collapse
  val keyboardExpand = R.drawable.ic_keyboard_expand
  val layers = R.drawable.ic_layers
  val like = R.drawable.ic_like
  val likeFill = R.drawable.ic_like_fill
  val link = R.drawable.ic_link
  val liveEnhance = R.drawable.ic_live_enhance
  val lock = R.drawable.ic_lock
  val logoCatnip = R.drawable.ic_logo_catnip
  val logoFacebook = R.drawable.ic_logo_facebook
  val logoGoogle = R.drawable.ic_logo_google
  val logoIns = R.drawable.ic_logo_ins
  val logoTiktok = R.drawable.ic_logo_tiktok
  val logoX = R.drawable.ic_logo_x
  val manage = R.drawable.ic_manage
  /**
   * mic_fill sorts before microphone because the underscore after mic sorts before r.
   */
  val micFill = R.drawable.ic_mic_fill
  val microphone = R.drawable.ic_microphone
  val mirror = R.drawable.ic_mirror
  val multiSelect = R.drawable.ic_multi_select
  val musicNoteAddFill = R.drawable.ic_music_note_add_fill
  val musicNoteSAlt = R.drawable.ic_music_note_s_alt
  val passTo = R.drawable.ic_pass_to
  val pauseFill = R.drawable.ic_pause_fill
  val pen = R.drawable.ic_pen
  val penFill = R.drawable.ic_pen_fill
  val penOnPaper = R.drawable.ic_pen_on_paper
  val penStar = R.drawable.ic_pen_star
  val play = R.drawable.ic_play
  val playFill = R.drawable.ic_play_fill
  val plus = R.drawable.ic_plus
  val plusFill = R.drawable.ic_plus_fill
  val plusPerson = R.drawable.ic_plus_person
  val profile = R.drawable.ic_profile
  val profileFill = R.drawable.ic_profile_fill
  val record = R.drawable.ic_record
  val remix = R.drawable.ic_remix
  val removeBackground = R.drawable.ic_remove_background
  val replace = R.drawable.ic_replace
  val sliders = R.drawable.ic_sliders
  /**
   * Digit segments sort before letters, which puts speaker2FillLTR ahead of speakerXMarkFillLTR.
   */
  val speaker2FillLTR = R.drawable.ic_speaker_2_fill_ltr
  val speakerXMarkFillLTR = R.drawable.ic_speaker_x_mark_fill_ltr
  val sticker = R.drawable.ic_sticker
  val stopCircleFill = R.drawable.ic_stop_circle_fill
  val textLatin = R.drawable.ic_text_latin
  val tick = R.drawable.ic_tick
  val tickStrong = R.drawable.ic_tick_strong
  val toothedGear = R.drawable.ic_toothed_gear
  val twoColumn = R.drawable.ic_two_column
  /**
   * The suffix follows the file name exactly: this entry ends in Filled because its resource is
   * ic_two_column_filled, while the other variants in this object use Fill.
   */
  val twoColumnFilled = R.drawable.ic_two_column_filled
  val twoSamePersonFill = R.drawable.ic_two_same_person_fill
  val ungroup = R.drawable.ic_ungroup
  val unlock = R.drawable.ic_unlock
  val video = R.drawable.ic_video
  val videoFill = R.drawable.ic_video_fill
  val waveform = R.drawable.ic_waveform
  /**
   * A rename must change the drawable file and its R.drawable reference here together. Callers
   * that use AppIcons.xMark keep compiling only while the property name stays the same.
   */
  val xMark = R.drawable.ic_x_mark
  val xMarkSmall = R.drawable.ic_x_mark_small
}
