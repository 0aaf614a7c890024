/*
 * Robolectric UI tests that drive the profile assets screen, the image picker, the image editors
 * and the sounds panel, then check what they show, deliver or save. Tests that need the backend
 * first call signUpNewUser, seed assets through the runtime graph's upload use case, and only then
 * set content, so the first load already sees the seeded data. Every wait goes through the local
 * waitUntil, which advances the compose clock 16 ms per check so the screen's animations and
 * coroutines keep moving while the condition is polled. Asset tiles are found by their shape, not
 * by text, and clickTile looks up the tile's node id again at click time. Pixel checks read
 * bitmaps from the editors' results or from screenshots.
 */
package com.zalvinia.nexus.assets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.ImageCropEditorOverlay
import com.zalvinia.nexus.ImageEraseEditorOverlay
import com.zalvinia.nexus.ImageMediaEditorOverlay
import com.zalvinia.nexus.ProfileAssetsRoute
import com.zalvinia.nexus.RichContentBlock
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.uploadAssetFromUri
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.core.content.ContextCompat
import com.zalvinia.nexus.CaptureAction
import com.zalvinia.nexus.CatnipImagePickerOverlay
import org.junit.Assert.assertFalse
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import com.zalvinia.nexus.CreateSoundsPanelContent
import com.zalvinia.nexus.SoundsLocalTab
import androidx.compose.ui.test.swipeLeft
import com.zalvinia.nexus.ProfileAssetsTab
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import android.media.MediaRecorder
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * Native graphics mode makes Bitmap drawing, compression and view rendering produce real pixels;
 * every getPixel assertion and the byte comparisons of encoded PNGs depend on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AssetsScreensTest {

    /**
     * The rule launches a plain ComponentActivity for each test, and content is placed into it
     * with setContent; context and screenshot both read from that activity.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter rather than a stored value, so each use reads the rule's current activity instead
     * of one captured before the activity exists.
     */
    private val context: Context get() = rule.activity

    /** Waits with the looper and the compose clock running, so the screen's coroutines resume on the main thread as on a device. */
    private fun waitUntil(message: String, condition: () -> Boolean) =
        com.zalvinia.nexus.waitUntil(message = message) { rule.mainClock.advanceTimeBy(16); condition() }

    /**
     * Encodes a w by h bitmap filled with one color as lossless PNG, 40x30 by default. p3 compares
     * the downloaded bytes with a second png(Color.MAGENTA) call, so two calls with the same
     * arguments must encode to identical bytes.
     */
    private fun png(color: Int, w: Int = 40, h: Int = 30): ByteArray = ByteArrayOutputStream().also { out ->
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, out)
    }.toByteArray()

    /**
     * Uploads one generated PNG under the given asset type and blocks until the use case returns;
     * the cast to Success throws on any other result, so a failed upload stops the test at the
     * seeding step rather than at a later wait.
     */
    private fun upload(type: String, color: Int = Color.CYAN): UserAsset = runBlocking {
        // The file part is named "file" with the filename "upload"; the type goes in a separate
        // plain-text part, and the third argument to the use case is null.
        val file = MultipartBody.Part.createFormData("file", "upload", png(color).toRequestBody("image/png".toMediaTypeOrNull()))
        val result = AppRuntimeGraph.uploadAssetUseCase()(file, type.toRequestBody("text/plain".toMediaTypeOrNull()), null)
        (result as AppResult.Success).value
    }

    /**
     * Reads the signed-in user's assets of one type as the backend reports them, through a fresh
     * view model on a forced refresh, so the answer never comes from the screen under test.
     */
    private fun myAssetIds(type: UserAssetType): Set<String> {
        val vm = AppRuntimeGraph.createAssetsViewModel()
        vm.loadAssets(type, isRefresh = true)
        // The result is read only after isLoading drops, so an empty set means the backend
        // returned no assets of that type, not that the load had not finished.
        waitUntil(message = "my assets") { !vm.uiState.value.isLoading }
        return vm.uiState.value.assets.map { it.assetId }.toSet()
    }

    /**
     * Draws the activity's decor view into a bitmap, writes it to a PNG file under the given name
     * and returns it; coerceAtLeast(1) keeps createBitmap from failing when the view has not been
     * laid out and has a zero size.
     */
    private fun screenshot(name: String): Bitmap {
        val view = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        File("/tmp/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bmp
    }

    /** Asset tiles: square clickable cells without text, other than the picker's camera cell. */
    private fun tileIds(): List<Int> = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { n ->
            n.config.getOrNull(SemanticsProperties.Text) == null &&
                n.config.getOrNull(SemanticsProperties.ContentDescription) != listOf("Camera") &&
                n.size.width > 60 && kotlin.math.abs(n.size.width - n.size.height) <= 2
        }
        .map { it.id }

    /**
     * The matcher calls tileIds on every evaluation, so index i is resolved against the current
     * tree; an index past the tile count throws IndexOutOfBoundsException instead of clicking the
     * wrong node.
     */
    private fun clickTile(i: Int) = rule.onNode(SemanticsMatcher("tile $i") { it.id == tileIds()[i] }).performClick()

    /**
     * Matching is on the node's whole text, so waitForText("1") is met only by a node whose text
     * is exactly "1", such as a selection number, not by any text containing that digit.
     */
    private fun waitForText(text: String) =
        waitUntil(message = text) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Two seeded images give exactly two tiles; the first tile's centre must become cyan, the
     * upload color, and in manage mode selecting the second tile shows the number 1.
     */
    @Test
    fun p1AssetsPageShowsMyImagesAndManageModeNumbersTheSelection() {
        signUpNewUser()
        repeat(2) { upload("ai_image") }
        rule.setContent { CatnipsTheme { ProfileAssetsRoute(onBack = {}) } }
        waitUntil(message = "tiles") { tileIds().size == 2 }
        // The tiles show the pictures the backend serves.
        val tile = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().first { it.id == tileIds()[0] }.boundsInRoot.center
        // The picture arrives after the tile itself, so the centre pixel is polled and a fresh
        // screenshot is taken on every check until it reads Color.CYAN.
        waitUntil(message = "picture") { screenshot("s13-assets-page").getPixel(tile.x.toInt(), tile.y.toInt()) == Color.CYAN }

        // The Done label appearing is the sign that manage mode is on before any tile is selected.
        rule.onAllNodesWithText(AppStrings.Profile.manage.get(context))[0].performClick()
        waitForText(AppStrings.Common.done.get(context))
        clickTile(1)
        waitForText("1")
        rule.waitForIdle()
        screenshot("s13-assets-page")
    }

    /**
     * Deletes the only asset from its image viewer and then confirms through the backend, not the
     * screen, that the asset is gone.
     */
    @Test
    fun p2DeleteFromTheImageViewer() {
        signUpNewUser()
        val asset = upload("ai_image")
        rule.setContent { CatnipsTheme { ProfileAssetsRoute(onBack = {}) } }
        waitUntil(message = "tile") { tileIds().size == 1 }

        clickTile(0)
        val delete = AppStrings.Common.delete.get(context)
        waitForText(delete)
        rule.onAllNodesWithText(delete)[0].performClick()
        // The confirmation dialog is recognised by its cannot-be-recovered message; from then on
        // there are at least two Delete nodes, the viewer's and the dialog's.
        waitForText(AppStrings.Profile.deletedItemsCannotBeRecovered.get(context))
        // The last Delete node in the tree is taken as the dialog's confirm button; clicking index
        // 0 again would hit the viewer's Delete.
        rule.onAllNodesWithText(delete).fetchSemanticsNodes().size.let { count ->
            rule.onAllNodesWithText(delete)[count - 1].performClick()
        }
        // Deletion finishes asynchronously, so the user's image list is fetched again on every
        // poll until the id drops out.
        waitUntil(message = "deleted") { asset.assetId !in myAssetIds(UserAssetType.AiImage) }
    }

    /**
     * A 60x60 white source is tapped at its centre; Done must give a bitmap with a transparent
     * pixel at (30, 30), and after Undo the same pixel must be white again.
     */
    @Test
    fun q1EraseTapThenUndoRestoresTheImage() {
        val source = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        var result: Bitmap? = null
        rule.setContent { CatnipsTheme { ImageEraseEditorOverlay(source, onComplete = { result = it }, onCancel = {}) } }
        rule.waitForIdle()
        rule.onRoot().performTouchInput { click(center) }
        rule.waitForIdle()
        screenshot("s13-erase-editor")
        // Done after a tap gives the erased image.
        val done = AppStrings.Common.done.get(context)
        rule.onAllNodesWithText(done)[0].performClick()
        // rule.waitUntil polls for up to 10 000 ms until onComplete has stored a bitmap.
        rule.waitUntil(10_000) { result != null }
        assertEquals(Color.TRANSPARENT, result!!.getPixel(30, 30))

        // Undo (the first icon button after Cancel), then Done: the image is whole again.
        result = null
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.onAllNodesWithText(done)[0].performClick()
        rule.waitUntil(10_000) { result != null }
        assertEquals(Color.WHITE, result!!.getPixel(30, 30))
    }

    /**
     * An 80x40 red source after one quarter turn must come back taller than wide, with red two
     * pixels below its top centre, which fails if the crop frame left transparent bands or cut
     * part of the turned image.
     */
    @Test
    fun q1QuarterTurnThenCropKeepsTheWholeTurnedImage() {
        val source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        var result: Bitmap? = null
        rule.setContent { CatnipsTheme { ImageCropEditorOverlay(source, onComplete = { cropped, _ -> result = cropped }, onCancel = {}) } }
        rule.waitForIdle()
        // The rotate button is the last clickable: one quarter turn, then Done.
        rule.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.waitForIdle()
        rule.onAllNodesWithText(AppStrings.Common.done.get(context))[0].performClick()
        rule.waitUntil(10_000) { result != null }
        // The frame held the whole turned image: upright, with no transparent bands.
        val out = result!!
        assertTrue("${out.width}x${out.height}", out.height > out.width)
        assertEquals(Color.RED, out.getPixel(out.width / 2, 2))
    }

    /**
     * Uploads a magenta PNG from a file Uri as a Photo and checks that the returned asset has that
     * type and shows up in the user's photo list.
     */
    @Test
    fun p6UploadFromAUriReportsTheNewAsset() {
        signUpNewUser()
        val file = File(context.cacheDir, "p6.png").apply { writeBytes(png(Color.MAGENTA)) }
        val result = runBlocking { uploadAssetFromUri(context, android.net.Uri.fromFile(file), UserAssetType.Photo) }
        assertTrue("$result", result is AppResult.Success)
        val asset = (result as AppResult.Success).value
        assertEquals(UserAssetType.Photo, asset.assetType)
        assertTrue(asset.assetId in myAssetIds(UserAssetType.Photo))
    }

    /**
     * Opens the first tile's viewer and taps Download; returns the bytes written into [collection]
     * and the folder the insert named.
     */
    private fun downloadFirstTile(collection: Uri): Pair<ByteArray, String?> {
        // The shadow resolver records every insert and update statement and serves registered
        // output streams, so the download can be checked without real storage.
        val resolver = shadowOf(context.contentResolver)
        val saved = ByteArrayOutputStream()
        // The resolver numbers its inserts from 1.
        resolver.registerOutputStream(Uri.withAppendedPath(collection, "1"), saved)
        clickTile(0)
        val download = AppStrings.Share.action_download.get(context)
        waitForText(download)
        rule.onNodeWithText(download).performClick()
        // The download counts as done only when bytes have reached the registered stream and the
        // resolver has recorded at least one update statement.
        waitUntil(message = "saved") { saved.size() > 0 && resolver.updateStatements.isNotEmpty() }
        // single() fails if the download inserted no row or more than one; the folder comes from
        // the RELATIVE_PATH value of that insert.
        return saved.toByteArray() to resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
    }

    /**
     * The saved bytes must equal the uploaded PNG exactly, and images must go to the Pictures
     * folder.
     */
    @Test
    fun p3SaveFromTheImageViewerWritesThePictureToPhotos() {
        signUpNewUser()
        upload("ai_image", Color.MAGENTA)
        rule.setContent { CatnipsTheme { ProfileAssetsRoute(onBack = {}) } }
        waitUntil(message = "tile") { tileIds().size == 1 }
        val (bytes, folder) = downloadFirstTile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        assertTrue(bytes.contentEquals(png(Color.MAGENTA)))
        assertEquals(Environment.DIRECTORY_PICTURES, folder)
    }

    /**
     * Inserting a bundled sound adds one Audio block whose filename is that sound's title;
     * switching to the Music tab replaces the list, so the first sound's title is no longer shown.
     */
    @Test
    fun p9SoundsPanelByTabInsertsTheChosenSound() {
        val inserted = mutableListOf<RichContentBlock>()
        rule.setContent { CatnipsTheme { CreateSoundsPanelContent(onInsertBlock = { inserted += it }) } }
        waitForText("Coin Pickup")
        val use = AppStrings.Game.use.get(context)
        // Several rows have a Use button, so the button is picked by having the sound's title on
        // its parent node.
        rule.onNode(hasText(use) and hasParent(hasText("Coin Pickup"))).performClick()
        waitUntil(message = "inserted") { inserted.isNotEmpty() }
        assertEquals("Coin Pickup", (inserted.single() as RichContentBlock.Audio).filename)
        rule.onNodeWithText(SoundsLocalTab.Music.title(context)).performClick()
        waitForText("Rain On Roof")
        assertTrue(rule.onAllNodesWithText("Coin Pickup").fetchSemanticsNodes().isEmpty())
    }

    /**
     * Two local images, red and blue, are paged from the first to the second with a swipe, and
     * choosing from the second page delivers only that image's block.
     */
    @Test
    fun q2PageThroughTheImageListAndChoose() {
        val blocks = listOf(Color.RED, Color.BLUE).mapIndexed { i, color ->
            val file = File(context.cacheDir, "q2-$i.png").apply { writeBytes(png(color)) }
            RichContentBlock.Image(url = "file://${file.absolutePath}", id = "img-$i")
        }
        val chosen = mutableListOf<RichContentBlock.Image>()
        rule.setContent {
            CatnipsTheme {
                ImageMediaEditorOverlay(blocks[0], onSave = {}, onClose = {}, blocks = blocks, index = 0, onChoose = { chosen += it })
            }
        }
        waitForText("1 of 2")
        // The swipe runs from 80% to 20% of the root's width, a leftward drag long enough to move
        // one page.
        rule.onRoot().performTouchInput { swipeLeft(startX = width * 0.8f, endX = width * 0.2f) }
        waitForText("2 of 2")
        rule.onNodeWithText(AppStrings.Game.chooseIt.get(context)).performClick()
        waitUntil(message = "chosen") { chosen.isNotEmpty() }
        assertEquals(listOf("img-1"), chosen.map { it.id })
    }

    /**
     * Without a camera CameraX can bind to, the picker's camera cell must start the system capture
     * intent; the photo written to that intent's output Uri is then delivered as the single pick.
     */
    @Test
    fun p7CameraFromThePickerFallsBackToTheCameraAppWithoutACameraAndPicksThePhoto() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        var delivered: List<Uri>? = null
        rule.setContent { CatnipsTheme { CatnipImagePickerOverlay(maxItems = 9, onDismiss = {}, onImagesSelected = { delivered = it }) } }
        waitUntil(message = "camera cell") { rule.onAllNodes(hasContentDescription("Camera")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("Camera")).performClick()
        // Robolectric has no camera for CameraX to bind, so the device's camera app is asked.
        val activity = shadowOf(rule.activity)
        var started: Intent? = null
        // peek leaves the request in place, and the same intent is later passed to receiveResult,
        // which matches it to the pending result request.
        waitUntil(message = "camera app") { started = activity.peekNextStartedActivityForResult()?.intent; started != null }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started!!.action)
        val output = started!!.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The test writes a green PNG to the output Uri itself, standing in for the camera app,
        // before reporting RESULT_OK.
        context.contentResolver.openOutputStream(output)!!.use { it.write(png(Color.GREEN)) }
        activity.receiveResult(started, Activity.RESULT_OK, Intent())
        waitForText("Done")
        rule.onNodeWithText("Done").performClick()
        waitUntil(message = "delivered") { delivered != null }
        assertEquals(listOf(output), delivered)
    }

    /**
     * Running the capture action with no bound camera must report a null Uri with the video flag
     * false and leave the capturing flag false, so the shutter can be pressed again.
     */
    @Test
    fun p7ShutterWithoutABoundCameraReportsNoPhotoAndFreesTheShutter() {
        val capturing = mutableStateOf(false)
        var result: Pair<Uri?, Boolean>? = null
        // Each state is created fresh here; only capturing is held in a variable so its value can
        // be checked after the call.
        val shutter = CaptureAction(
            mutableStateOf(false), context, VideoCapture.withOutput(Recorder.Builder().build()),
            ContextCompat.getMainExecutor(context), mutableStateOf(null), capturing, { uri, video -> result = uri to video },
            mutableStateOf(false), ImageCapture.Builder().build(), mutableStateOf(null),
        )
        shutter()
        waitUntil(message = "reported") { result != null }
        assertEquals(null to false, result)
        assertFalse(capturing.value)
    }

    /**
     * A 256-byte clip uploaded as ai_video must be saved from the Videos tab to the Movies folder
     * with its bytes unchanged.
     */
    @Test
    fun p4VideoViewerSavesTheClipToMovies() {
        signUpNewUser()
        // The bytes run 0 through 127 and then -128 through -1, a fixed pattern to compare with
        // what the download writes.
        val clip = ByteArray(256) { it.toByte() }
        runBlocking {
            val file = MultipartBody.Part.createFormData("file", "clip.mp4", clip.toRequestBody("video/mp4".toMediaTypeOrNull()))
            AppRuntimeGraph.uploadAssetUseCase()(file, "ai_video".toRequestBody("text/plain".toMediaTypeOrNull()), null) as AppResult.Success
        }
        rule.setContent { CatnipsTheme { ProfileAssetsRoute(onBack = {}) } }
        // The Images tab's first load ends on its empty state before the tab is switched, so its
        // answer cannot arrive after the Videos one.
        waitForText(AppStrings.Profile.noDraftsMessage.get(context))
        rule.onNodeWithText(ProfileAssetsTab.Videos.title(context)).performClick()
        waitUntil(message = "video tile") { tileIds().size == 1 }
        val (bytes, folder) = downloadFirstTile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        assertTrue(bytes.contentEquals(clip))
        assertEquals(Environment.DIRECTORY_MOVIES, folder)
    }

    /** A microphone for Robolectric's recorder: starting writes the file the app asked for. */
    @Implements(MediaRecorder::class)
    class MicMediaRecorder : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            // The shadow's own start runs first so the recorder state moves on as it normally
            // would.
            super.start()
            // outputPath is the path the app set on the recorder; 512 patterned bytes make the
            // recording a file that exists and is not empty.
            File(outputPath).writeBytes(ByteArray(512) { it.toByte() })
        }
    }

    /**
     * Records a clip of at least one second through the sounds panel; the inserted Audio block's
     * id must be one of the user's uploaded audio assets.
     */
    @Test
    @Config(shadows = [MicMediaRecorder::class])
    fun p10RecordAVoiceClipThenItIsUploadedAndInserted() {
        signUpNewUser()
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val inserted = mutableListOf<RichContentBlock>()
        rule.setContent { CatnipsTheme { CreateSoundsPanelContent(onInsertBlock = { inserted += it }) } }
        rule.onNodeWithText(AppStrings.Common.record.get(context)).performClick()
        // The timer showing 00:00 means the record view is open and the button can be found.
        waitForText("00:00")
        // The record button is the panel's one square clickable without a label.
        val recordButton = SemanticsMatcher("record button") { n ->
            n.config.getOrNull(SemanticsProperties.ContentDescription) == null && n.size.width > 60 &&
                n.size.width == n.size.height && n.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        }
        rule.onNode(recordButton).performClick()
        // The second tap stops recording only after the timer reaches 00:01, so the clip is at
        // least one second long.
        waitForText("00:01")
        rule.onNode(recordButton).performClick()
        waitUntil(message = "inserted") { inserted.isNotEmpty() }
        assertTrue((inserted.single() as RichContentBlock.Audio).id in myAssetIds(UserAssetType.Audio))
    }

    /**
     * Two images are added to Robolectric's media store in different albums; the picker first
     * shows both, and after switching to the Downloads album only the GIF stays, which is then
     * delivered.
     */
    @Test
    fun p7GalleryAlbumsListTheDevicesMediaAndThePickIsDelivered() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The device's photos, in Robolectric's media store.
        val downloads = listOf("camera.png" to "Camera", "funny.gif" to "Downloads").map { (name, album) ->
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                android.content.ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    // The GIF is typed image/gif and the other file image/png, so the two albums
                    // hold different media types.
                    put(MediaStore.MediaColumns.MIME_TYPE, if (name.endsWith(".gif")) "image/gif" else "image/png")
                },
            )!!
            // Robolectric's store leaves the type and album to be filled in.
            context.contentResolver.update(
                uri,
                android.content.ContentValues().apply {
                    put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    // Bucket ids are built from the album name, for example b-Downloads, so each
                    // album has its own id.
                    put(MediaStore.MediaColumns.BUCKET_ID, "b-$album")
                    put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, album)
                },
                null,
                null,
            )
            // The list keeps each inserted Uri, and last() picks the GIF in Downloads, the one the
            // test expects back.
            uri
        }.last()
        var delivered: List<Uri>? = null
        rule.setContent { CatnipsTheme { CatnipImagePickerOverlay(maxItems = 9, onDismiss = {}, onImagesSelected = { delivered = it }) } }
        // Both inserted images appear as tiles before any album is chosen.
        waitUntil(message = "media cells") { tileIds().size == 2 }
        // The Recents label opens the album list, where Downloads can be chosen.
        rule.onNodeWithText(AppStrings.PhotoPicker.recents.get(context)).performClick()
        waitForText("Downloads")
        rule.onNodeWithText("Downloads").performClick()
        waitUntil(message = "album") { tileIds().size == 1 }
        clickTile(0)
        rule.onNodeWithText("Done").performClick()
        waitUntil(message = "delivered") { delivered != null }
        assertEquals(listOf(downloads), delivered)
    }

    /**
     * A 60x60 white picture with a red square from 20 to 40 goes through the server cutout and is
     * saved; the corner must be transparent and the centre still red.
     */
    @Test
    fun q1CutoutFromTheEditorClearsTheBackgroundAndSavesTheResult() {
        signUpNewUser()
        val picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawRect(20f, 20f, 40f, 40f, android.graphics.Paint().apply { color = Color.RED })
        }
        val file = File(context.cacheDir, "q1-cutout.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        var saved: RichContentBlock.Image? = null
        rule.setContent {
            CatnipsTheme {
                ImageMediaEditorOverlay(RichContentBlock.Image(url = "file://${file.absolutePath}", id = "q1"), onSave = { saved = it }, onClose = {})
            }
        }
        // The tools turn on once the picture has loaded.
        val cutout = AppStrings.Game.cutout.get(context)
        waitUntil(message = "picture") { SemanticsProperties.Disabled !in rule.onNodeWithText(cutout).fetchSemanticsNode().config }
        rule.onNodeWithText(cutout).performClick()
        // Save turns on once the server's cutout has replaced the picture.
        waitUntil(message = "cutout back") { SemanticsProperties.Disabled !in rule.onNodeWithText(AppStrings.Common.save.get(context)).fetchSemanticsNode().config }
        rule.onNodeWithText(AppStrings.Common.save.get(context)).performClick()
        waitUntil(message = "saved") { saved != null }
        // The saved block's url is loaded with the editor's own loader, so the check reads the
        // file the editor wrote.
        val result = com.zalvinia.nexus.loadEditorBitmap(context, saved!!.url)!!
        assertEquals(Color.TRANSPARENT, result.getPixel(2, 2))
        assertEquals(Color.RED, result.getPixel(30, 30))
    }
}
