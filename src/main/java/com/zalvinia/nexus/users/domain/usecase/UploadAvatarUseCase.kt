/*
 * Uploads an avatar the caller has already packaged as a multipart part; a success result carries
 * no data.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.repository.UserRepository
import okhttp3.MultipartBody

class UploadAvatarUseCase(
    private val repository: UserRepository
) {
    suspend operator fun invoke(file: MultipartBody.Part): AppResult<Unit> {
        return repository.uploadAvatar(file)
    }
}
