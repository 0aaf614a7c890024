/*
 * Wraps one feed home item as a remix-now target.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

data class RemixNowTarget(val item: FeedHomeItemUi)
