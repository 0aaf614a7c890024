/*
 * Uploads a file as a user asset through the repository. cutout defaults to null, so callers that
 * send only a file and a type can omit it.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadAssetUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(
        file: MultipartBody.Part,
        assetType: RequestBody,
        cutout: RequestBody? = null,
    ) = repository.uploadAsset(file, assetType, cutout)
}
