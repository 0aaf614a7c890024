/*
 * Names a fixed set of icon kinds as plain constants that carry no data of their own.
 */
package com.zalvinia.nexus

/**
 * Declaration order sets each ordinal, for example Home 0 and Draft 1, so inserting or reordering
 * entries shifts stored or compared ordinals.
 */
enum class TabIconType {
    Home, Draft, Plus, Bell, Profile, Heart, Comment,
    Camera, Share, Google, Envelope, ChevronLeft, ChevronRight, XMark,
    EyeClosed, EyeOn, Settings, Assets, Remix, ImageAlt, Sticker, Keyboard, Microphone, Effects, MusicNote,
    ImageAltFill, CameraFill, ImagePlus, Tick, ArrowUpFill, Crop, Mirror, Cutout, Erase, Reset, Rotate90,
    Freedom, Undo, Redo, PlayFill, PauseFill, ChevronLeftFill, ChevronRightFill, Pen, EllipsisHorizontal, Delete2, Replace, TwoColumn,
    ArrowDownToLine, ExclamationTriangle,
    BlockFill, MarkRead,
    Video,

    ContentCut, DocOnDoc, CircleAlert
}
