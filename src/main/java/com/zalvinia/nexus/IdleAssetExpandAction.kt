/*
 * Passes the captured asset index to the expand callback when invoked.
 */
package com.zalvinia.nexus

private class IdleAssetExpandAction(
    val onExpandCell: (Int) -> Unit,
    val assetIndex: Int,
) : () -> Unit {
    override fun invoke() {
        onExpandCell(assetIndex)
    }
}
