// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call. The Huawei, Galaxy Store and Meta DTOs are only held, never read, by the
// project's code, so they carry no fields here.
package co.ab180.airbridge.core.collecting.installreferrer.dto

/** Install referrer details reported by Google Play. */
data class GoogleReferrerInfoDto(
    val referrer: String?,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampSeconds: Long,
)

class HuaweiReferrerInfoDto

class GalaxyStoreReferrerInfoDto

class MetaReferrerInfoDto
