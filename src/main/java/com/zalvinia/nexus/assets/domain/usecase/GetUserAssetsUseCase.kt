/*
 * Lists user assets of one type or several by forwarding to getUserAssets, with subType always
 * null and scene optional.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class GetUserAssetsUseCase(private val repository: AssetsRepository) {
    /**
     * A single type is wrapped in a one-element list, so both overloads reach the same repository
     * call.
     */
    suspend operator fun invoke(
        type: UserAssetType,
        page: Int,
        limit: Int,
        scene: UserAssetScene? = null,
    ) = repository.getUserAssets(listOf(type), page, limit, subType = null, scene = scene)

    suspend operator fun invoke(
        types: List<UserAssetType>,
        page: Int,
        limit: Int,
        scene: UserAssetScene? = null,
    ) = repository.getUserAssets(types, page, limit, subType = null, scene = scene)
}
