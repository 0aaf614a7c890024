/*
 * Pairs a list of video blocks with a starting index into that list.
 */
package com.zalvinia.nexus

data class VideoListEditorRequest(
    val videos: List<RichContentBlock.Video>,
    val startIndex: Int,
)
