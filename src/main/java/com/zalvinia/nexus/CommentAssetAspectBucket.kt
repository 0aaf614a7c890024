package com.zalvinia.nexus

/** The three thumbnail shapes a comment's image or video is fitted to. */
internal enum class CommentAssetAspectBucket { Wide, Square, Tall }
