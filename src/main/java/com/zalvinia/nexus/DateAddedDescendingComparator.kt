/*
 * Orders gallery media newest first by comparing dateAdded with the arguments swapped.
 */
package com.zalvinia.nexus

import kotlin.comparisons.compareValues

class DateAddedDescendingComparator : Comparator<GalleryMedia> {
    override fun compare(o1: GalleryMedia, o2: GalleryMedia): Int =
        compareValues(o2.dateAdded, o1.dateAdded)
}
