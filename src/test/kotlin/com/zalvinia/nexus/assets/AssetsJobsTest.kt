/*
 * Runs the assets and sounds features end to end through AppRuntimeGraph under Robolectric. Most
 * tests sign up a fresh user and create assets through the same upload, extract and save use cases
 * the editors call. They then read the assets back through an AssetsViewModel or the use cases
 * directly. The helpers build small real payloads, wrap them in multipart parts, block on the
 * suspend calls with runBlocking and unwrap AppResult.Success. View model loads are asynchronous,
 * so every read waits for uiState.isLoading to clear before asserting.
 */
package com.zalvinia.nexus.assets

import android.graphics.Bitmap
import android.graphics.Color
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.assets.domain.model.MemeSaveSourceType
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.domain.usecase.SaveMemeUseCase
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.presentation.SoundTab
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetsJobsTest {

    /**
     * Fails the test with the whole result as the message unless the call succeeded, so an error
     * shows its contents rather than a ClassCastException; on success the unwrapped value is
     * returned.
     */
    private fun <T> ok(result: AppResult<T>): T {
        assertTrue("$result", result is AppResult.Success)
        return (result as AppResult.Success).value
    }

    /**
     * Fills a 24 by 16 bitmap with one colour and encodes it as JPEG at quality 90, giving a
     * decodable image body; each colour gives different bytes.
     */
    private fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also { out ->
        Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
    }.toByteArray()

    /**
     * A fixed 64-byte payload holding the bytes 0 to 63, reused as the body of every video upload
     * and audio extraction in this class.
     */
    private val mp4 = ByteArray(64) { it.toByte() }

    /** An edited image as the media editor uploads it: a part named "file" and the type "photo". */
    private fun uploadPhoto(color: Int = Color.CYAN): UserAsset = ok(runBlocking {
        val file = MultipartBody.Part.createFormData("file", "upload", jpeg(color).toRequestBody("image/jpeg".toMediaTypeOrNull()))
        // The asset type travels as its own text/plain part next to the file part, and the third
        // argument is always null here.
        AppRuntimeGraph.uploadAssetUseCase()(file, "photo".toRequestBody("text/plain".toMediaTypeOrNull()), null)
    })

    /** A saved video as the video editor uploads it. */
    private fun uploadVideo(): UserAsset = ok(runBlocking {
        // Same shape as a photo upload, but the part carries a .mp4 filename and the video/mp4
        // type, and the type part says "video".
        val file = MultipartBody.Part.createFormData("file", "edit.mp4", mp4.toRequestBody("video/mp4".toMediaTypeOrNull()))
        AppRuntimeGraph.uploadAssetUseCase()(file, "video".toRequestBody("text/plain".toMediaTypeOrNull()), null)
    })

    /**
     * Starts a load of one type, blocks until isLoading clears, and fails on any error. With
     * refresh false the view model appends the next page to the list already held, so the returned
     * list accumulates across calls, as the paging test relies on.
     */
    private fun AssetsViewModel.load(type: UserAssetType, refresh: Boolean = true): List<UserAsset> {
        loadAssets(type, isRefresh = refresh)
        waitUntil(message = "assets of $type") { !uiState.value.isLoading }
        assertEquals(null, uiState.value.error)
        return uiState.value.assets
    }

    @Test
    fun p1MyAssetsByTabAndPaged() {
        signUpNewUser()
        // Twenty-one photos are one more than the first page holds, so the listing needs exactly
        // two pages.
        val photos = (1..21).map { uploadPhoto() }
        val video = uploadVideo()
        val vm = AppRuntimeGraph.createAssetsViewModel()

        // The first refresh yields 20 items and hasMore set, and page already reads 2, so it names
        // the page to be fetched next.
        assertEquals(20, vm.load(UserAssetType.Photo).size)
        assertTrue(vm.uiState.value.hasMore)
        assertEquals(2, vm.uiState.value.page)
        // The second page adds the one remaining photo. Comparing as sets ignores the order the
        // backend returns them in.
        val all = vm.load(UserAssetType.Photo, refresh = false)
        assertEquals(photos.map { it.assetId }.toSet(), all.map { it.assetId }.toSet())
        assertFalse(vm.uiState.value.hasMore)
        assertTrue(all.all { it.assetType == UserAssetType.Photo && it.photoMeta != null })

        // A refresh on another type replaces the photo list rather than appending to it, so only
        // the one video is listed.
        val videos = vm.load(UserAssetType.Video)
        assertEquals(listOf(video.assetId), videos.map { it.assetId })
        assertNotNull(videos.single().videoMeta)
        // A new user has saved no memes, so the Meme tab comes back empty, not with recommended
        // ones.
        assertTrue(vm.load(UserAssetType.Meme).isEmpty())
    }

    @Test
    fun p2DeleteAssets() {
        signUpNewUser()
        val keep = uploadPhoto(Color.GREEN)
        val gone = listOf(uploadPhoto(Color.RED), uploadPhoto(Color.BLUE))
        val vm = AppRuntimeGraph.createAssetsViewModel()
        assertEquals(3, vm.load(UserAssetType.Photo).size)

        // deleteAssets returns before the change lands, hence the wait on the list size.
        vm.deleteAssets(gone.map { it.assetId })
        waitUntil(message = "deleted") { vm.uiState.value.assets.size == 1 }
        assertEquals(listOf(keep.assetId), vm.uiState.value.assets.map { it.assetId })
        // A second, fresh view model reloads from the backend, showing the deletion was stored and
        // not only dropped from the first one's state.
        assertEquals(listOf(keep.assetId), AppRuntimeGraph.createAssetsViewModel().load(UserAssetType.Photo).map { it.assetId })
    }

    @Test
    fun p6UploadImageOrVideo() {
        signUpNewUser()
        val image = uploadPhoto()
        assertEquals(UserAssetType.Photo, image.assetType)
        assertTrue(image.mimeType.startsWith("image/"))
        // The !! turns a missing photoMeta into a test failure before the URL is checked.
        assertNotNull(image.photoMeta!!.referenceAssetUrl)
        val video = uploadVideo()
        assertEquals(UserAssetType.Video, video.assetType)
        assertTrue(video.videoMeta!!.thumbnailUrl.isNotBlank())

        // inserting the image into the editor reports its use, which the recent list follows
        AppRuntimeGraph.reportAssetUsage(listOf(image.assetId))
        val vm = AppRuntimeGraph.createAssetsViewModel()
        // Each poll re-issues the recent-used load whenever a finished load came back empty,
        // because the usage report may not be applied yet. It stops once a load returns items.
        waitUntil(message = "recently used") {
            val state = vm.uiState.value
            if (!state.isLoading && state.assets.isEmpty()) {
                // Both photos and videos are requested together under the RecentUsedAssets scene.
                vm.loadAssets(listOf(UserAssetType.Photo, UserAssetType.Video), isRefresh = true, scene = UserAssetScene.RecentUsedAssets)
            }
            !state.isLoading && state.assets.isNotEmpty()
        }
        // Only the reported image is listed; the video uploaded earlier was never reported as
        // used.
        assertEquals(listOf(image.assetId), vm.uiState.value.assets.map { it.assetId })
    }

    @Test
    fun p9SoundsByTypePaged() {
        // No sign-up here: the sound library's titles are expected to be listed for any session.
        val vm = AppRuntimeGraph.createSoundsViewModel()
        vm.load()
        waitUntil(message = "fx") { vm.uiState.value.let { !it.isFxLoading && it.fx.isNotEmpty() } }
        val fx = vm.uiState.value.fx
        assertTrue(fx.any { it.title == "Coin Pickup" })
        // The FX list fits on one page.
        assertFalse(vm.uiState.value.hasMoreFx)

        vm.selectTab(SoundTab.Music)
        waitUntil(message = "music") { vm.uiState.value.let { !it.isMusicLoading && it.music.isNotEmpty() } }
        val music = vm.uiState.value.currentItems
        assertTrue(music.any { it.title == "Rain On Roof" })
        // Music and FX share no asset ids, so the two tabs list disjoint items.
        assertTrue(music.none { m -> fx.any { it.assetId == m.assetId } })
        assertTrue(music.all { it.mimeType.startsWith("audio/") && (it.duration ?: 0.0) > 0.0 })

        vm.loadMore()
        // Asserted straight after loadMore without waiting, so no further music page load may be
        // left running.
        assertFalse(vm.uiState.value.isMusicLoadingMore)
        vm.selectTab(SoundTab.Fx)
        // Switching back shows an FX list equal to the first one, so the music tab did not replace
        // it.
        assertEquals(fx, vm.uiState.value.currentItems)
    }

    @Test
    fun p11AudioTakenFromVideo() {
        signUpNewUser()
        // The part is named "video" here, unlike the "file" part used for uploads.
        val video = MultipartBody.Part.createFormData("video", "holiday.mp4", mp4.toRequestBody("video/mp4".toMediaTypeOrNull()))
        val audio = ok(runBlocking { AppRuntimeGraph.extractAudioFromVideo(video) })
        assertEquals(UserAssetType.Audio, audio.assetType)
        assertTrue(audio.mimeType.startsWith("audio/"))
        assertTrue((audio.audioMeta!!.duration ?: 0.0) > 0.0)
        // The extracted audio is listed as the user's only Audio asset.
        val listed = AppRuntimeGraph.createAssetsViewModel().load(UserAssetType.Audio)
        assertEquals(listOf(audio.assetId), listed.map { it.assetId })
    }

    @Test
    fun p12MemesSavedAndDeleted() {
        signUpNewUser()
        // Page 1 with 20 items per page.
        val recommended = ok(runBlocking { AppRuntimeGraph.getRecommendedMemesUseCase()(1, 20) }).items
        assertTrue(recommended.isNotEmpty())
        assertTrue(recommended.all { it.assetType == UserAssetType.Meme })
        val meme = recommended.first()

        val saved = ok(runBlocking {
            // The use case is built directly over the repository, with the meme's id passed as
            // both the first and the third argument and the source type Unknown.
            SaveMemeUseCase(AppRuntimeGraph.assetsRepository)(meme.assetId, MemeSaveSourceType.Unknown, meme.assetId)
        })
        assertTrue(saved.saved)
        // The saved meme then shows in both the my-memes use case and the view model's Meme tab.
        assertEquals(listOf(meme.assetId), ok(runBlocking { AppRuntimeGraph.getMyMemesUseCase()(1, 20) }).items.map { it.assetId })
        assertEquals(listOf(meme.assetId), AppRuntimeGraph.createAssetsViewModel().load(UserAssetType.Meme).map { it.assetId })

        // Deletion goes through the repository, after which my-memes is empty again.
        val deleted = ok(runBlocking { AppRuntimeGraph.assetsRepository.deleteSavedMeme(meme.assetId) })
        assertTrue(deleted.deleted)
        assertTrue(ok(runBlocking { AppRuntimeGraph.getMyMemesUseCase()(1, 20) }).items.isEmpty())
    }
}
