/*
 * Three levels of gallery access: none, partial and full.
 */
package com.zalvinia.nexus

enum class GalleryAccess {
    NONE, PARTIAL, FULL
}
