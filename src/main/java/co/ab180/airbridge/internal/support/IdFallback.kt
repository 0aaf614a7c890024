/*
 * Picks the first usable id: id, then idfv unless allLimitAdTracking is set, then defaultId.
 */
package co.ab180.airbridge.internal.support

internal fun resolveId(id: String?, idfv: String?, defaultId: String?, allLimitAdTracking: Boolean): String? {
    val parsedId = if (id == "00000000-0000-0000-0000-000000000000") null else id
    return if (allLimitAdTracking) {
        parsedId ?: defaultId
    } else {
        parsedId ?: idfv ?: defaultId
    }
}
