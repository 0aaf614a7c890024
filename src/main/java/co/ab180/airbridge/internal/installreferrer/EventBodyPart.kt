/*
 * Holds install referrer data from up to four stores and an install time, with Google timestamps
 * derived in milliseconds.
 */
package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.core.collecting.installreferrer.dto.GalaxyStoreReferrerInfoDto
import co.ab180.airbridge.core.collecting.installreferrer.dto.GoogleReferrerInfoDto
import co.ab180.airbridge.core.collecting.installreferrer.dto.HuaweiReferrerInfoDto
import co.ab180.airbridge.core.collecting.installreferrer.dto.MetaReferrerInfoDto

internal data class EventBodyPart(
    val googleInstallReferrer: GoogleReferrerInfoDto? = null,
    val huaweiInstallReferrer: HuaweiReferrerInfoDto? = null,
    val galaxyStoreInstallReferrer: GalaxyStoreReferrerInfoDto? = null,
    val metaInstallReferrer: MetaReferrerInfoDto? = null,
    val installTimestamp: Long? = null,
) {
    /**
     * Null when no Google referrer is set; otherwise seconds times 1,000, so 1,700,000,000 becomes
     * 1,700,000,000,000.
     */
    val googleInstallBeginTimestampMillis get() = googleInstallReferrer?.run { installBeginTimestampSeconds * 1_000 }

    val googleReferrer get() = googleInstallReferrer?.referrer

    /**
     * Same seconds-to-milliseconds conversion, applied to the referrer click time.
     */
    val googleReferrerClickTimestampMillis get() = googleInstallReferrer?.run { referrerClickTimestampSeconds * 1_000 }
}
