/*
 * Drives the create, template, remix and make-asset Compose routes against the stub backend,
 * usually after signing up a new user. Uploads go through the upload use case before the screen is
 * set, so the pickers have a photo or clip to offer. The rich-text editor is a classic view, so it
 * is found by walking the view tree and edited on the UI thread, while everything else is matched
 * through Compose semantics. Waiting uses awaitCondition, which pumps frames and the main looper
 * until a condition holds or 20 seconds pass. The tile helpers pick square clickable nodes by
 * their position in the list of clickable nodes.
 */
package com.zalvinia.nexus.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.CreateGameEntryRoute
import com.zalvinia.nexus.CreateTemplateDetailsRoute
import com.zalvinia.nexus.GenerationPromptRefAsset
import com.zalvinia.nexus.ImageMediaEditorOverlay
import com.zalvinia.nexus.MakeAssetRoute
import com.zalvinia.nexus.RemixEditorRoute
import com.zalvinia.nexus.RemixNowOverlay
import com.zalvinia.nexus.RichContentBlock
import com.zalvinia.nexus.RichTextEditText
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The create flow, templates, remix and make-asset screens, driven against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class CreateScreensTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun g1CreateEntryShowsTemplatesThenCustom() {
        // Each test signs up a fresh user, so uploads, drafts and picker tiles belong to that
        // account alone.
        signUpNewUser()
        rule.setContent { CatnipsTheme { CreateGameEntryRoute(onDismiss = {}) } }
        awaitText("Pet Runner")
        screenshot("create-entry")
        rule.onNodeWithText("Start your interactive creation").performClick()
        awaitText("Custom")
        // The custom editor is a RichTextEditText in the view tree, so finding it proves that the
        // custom prompt screen opened.
        assertTrue(findEditor(rule.activity.window.decorView) != null)
    }

    @Test
    fun g2CustomPromptClearAsksThenCreates() {
        signUpNewUser()
        var created: FeedHomeItemUi? = null
        rule.setContent { CatnipsTheme { CreateGameEntryRoute(onDismiss = {}, onCreatedGameSelected = { created = it }) } }
        awaitText("Start your interactive creation")
        rule.onNodeWithText("Start your interactive creation").performClick()
        typeInEditor("A whale sings")
        // Clearing the draft asks first.
        rule.onNodeWithText("Clear").performClick()
        awaitText("Delete")
        // "Delete" can also appear as plain text, so only the clickable node is pressed to
        // confirm.
        rule.onNode(hasText("Delete") and hasClickAction()).performClick()
        rule.waitForIdle()
        // After the confirmation, the editor holds no text at all.
        assertEquals("", findEditor(rule.activity.window.decorView)!!.text.toString())

        typeInEditor("A whale sings")
        rule.onNode(hasText("Create") and hasClickAction()).performClick()
        // The created game reaches the caller as a feed item whose title is the prompt text.
        awaitCondition { created != null }
        assertEquals("A whale sings", created!!.title)
    }

    @Test
    fun h1TemplatesBrowsed() {
        signUpNewUser()
        var picked: GameTemplate? = null
        rule.setContent { CatnipsTheme { CreateGameEntryRoute(onDismiss = {}) } }
        awaitText("Pet Runner")
        rule.onNodeWithText("Pet Runner").performClick()
        // The template opens its details with one slot per asset it needs.
        awaitText("Use")
        // Pet Runner needs two photo slots, so its details show two "Photos" entries.
        assertEquals(2, rule.onAllNodesWithText("Photos").fetchSemanticsNodes().size)
    }

    @Test
    fun h2TemplateSlotsFilledThenCreated() {
        signUpNewUser()
        uploadPhoto("pet")
        var saved = false
        rule.setContent {
            // The template carries only its id, so the title shown afterwards must come from the
            // backend.
            CatnipsTheme { CreateTemplateDetailsRoute(stubTemplate("t-pet-runner"), {}, { saved = true }) }
        }
        awaitText("Pet Runner")
        // Use stays disabled until every slot has an image.
        assertTrue(rule.onAllNodes(hasText("Use") and isEnabled()).fetchSemanticsNodes().isEmpty())
        repeat(2) { slot ->
            rule.onAllNodes(hasText("Photos") and hasClickAction())[slot].performClick()
            awaitText("Pick an image for this slot")
            // The user's photo is offered as a tile.
            awaitCondition { tiles().isNotEmpty() }
            // The last tile is chosen because the user's uploaded photo follows the other tiles in
            // tree order.
            clickTile(last = true)
        }
        rule.onNode(hasText("Use") and hasClickAction()).performClick()
        awaitCondition { saved }
    }

    @Test
    fun h3TemplateFromLinkLoadsDetails() {
        signUpNewUser()
        // A link or push only carries the template id; the details come from the backend.
        rule.setContent { CatnipsTheme { CreateTemplateDetailsRoute(stubTemplate("t-pet-runner"), {}, {}) } }
        awaitText("Pet Runner")
    }

    @Test
    fun i1QuickRemixSubmitsReplacedAsset() {
        signUpNewUser()
        val replacement = uploadPhoto("replacement")
        var published: String? = null
        // The single slot points at an original asset by URL. The last argument marks it as not a
        // video.
        val slot = FeedRemixAsset("s1", "a-original", "https://example.com/original.png", null, false)
        rule.setContent {
            CatnipsTheme { RemixNowOverlay("g-star-catch", listOf(slot), {}, { published = it }, {}) }
        }
        awaitText("Remix")
        // Before picking, the only tile on screen is the slot itself.
        awaitCondition { tiles().size == 1 }
        clickTile()
        awaitText("Pick an image for this slot")
        // Once the picker is open, more than one tile is shown, the last being the user's
        // replacement photo.
        awaitCondition { tiles().size > 1 }
        clickTile(last = true)
        rule.onNode(hasText("Remix") and hasClickAction() and isEnabled()).performClick()
        awaitCondition { published != null }
        // Publishing a remix yields a new game id, not the id of the source game.
        assertNotEquals("g-star-catch", published)
    }

    @Test
    fun i2RemixInFullEditor() {
        signUpNewUser()
        var published: String? = null
        rule.setContent {
            CatnipsTheme { RemixEditorRoute("g-star-catch", null, {}, { published = it }, {}) }
        }
        typeInEditor("Make the stars blue")
        rule.onNode(hasText("Remix") and hasClickAction() and isEnabled()).performClick()
        awaitCondition { published != null }
        assertNotEquals("g-star-catch", published)
    }

    @Test
    fun p8MakeImageAssetFromScreen() {
        signUpNewUser()
        var inserted: RichContentBlock? = null
        rule.setContent { CatnipsTheme { MakeAssetRoute(MakeAssetMode.Image, {}, { inserted = it }) } }
        rule.onNode(hasSetTextAction()).performTextInput("A smiling sun")
        // Two enabled clickable nodes read "Make image", and the second one, at index 1, is
        // pressed to generate.
        rule.onAllNodes(hasText("Make image") and hasClickAction() and isEnabled())[1].performClick()
        awaitCondition { tiles().isNotEmpty() }
        clickTile()
        // The inserted block must be an image, or this cast fails the test, and it must keep the
        // prompt used to make it.
        val image = inserted as RichContentBlock.Image
        assertEquals("A smiling sun", image.generationPrompt)
    }

    @Test
    fun p5CopyAPromptInTheViewerThenPasteItWithItsPicturesIntoTheCreateEditor() {
        signUpNewUser()
        val ref = uploadPhoto("ref")
        // The prompt is padded with spaces, so the pasted text below shows that it is trimmed.
        val block = RichContentBlock.Image(
            url = ref.assetUrl,
            id = "a-1",
            generationPrompt = "  a cat on a skateboard ",
            referenceAssets = listOf(GenerationPromptRefAsset(ref.assetId, "photo", ref.assetUrl, "image/png")),
        )
        // The user copies the prompt in the asset viewer, leaves it and opens the create editor.
        val copied = mutableStateOf(false)
        // Flipping copied replaces the viewer with the create entry in the same composition, so
        // the clipboard content outlives the viewer.
        rule.setContent {
            CatnipsTheme {
                if (!copied.value) ImageMediaEditorOverlay(block, onSave = {}, onClose = {}, blocks = listOf(block), index = 0, onChoose = {})
                else CreateGameEntryRoute(onDismiss = {})
            }
        }
        // The label is resolved from the localized strings against the activity, so the test
        // follows the current locale.
        val prompt = AppStrings.Game.prompt.get(rule.activity)
        awaitText(prompt)
        rule.onAllNodesWithText(prompt)[0].performClick()
        copied.value = true
        awaitText("Start your interactive creation")
        rule.onNodeWithText("Start your interactive creation").performClick()
        rule.waitUntil(5_000) { findEditor(rule.activity.window.decorView) != null }
        val editor = findEditor(rule.activity.window.decorView)!!
        // Pasting through the context-menu id runs on the UI thread. It must produce the trimmed
        // prompt as text and then the reference picture as an image block keyed by its asset id.
        rule.runOnUiThread { editor.onTextContextMenuItem(android.R.id.paste) }
        assertEquals(
            listOf(RichContentBlock.Text("a cat on a skateboard"), RichContentBlock.Image(url = ref.assetUrl, id = ref.assetId)),
            editor.blocks(),
        )
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    fun q3TrimAndCutOutAVideoInTheCreateEditor() {
        signUpNewUser()
        val clip = runBlocking {
            // The upload carries a few placeholder bytes labelled video/mp4, and the stubbed media
            // classes below provide the clip's track and length.
            val file = MultipartBody.Part.createFormData("file", "clip.mp4", "not a real clip".toByteArray().toRequestBody("video/mp4".toMediaType()))
            (AppRuntimeGraph.uploadAssetUseCase()(file, "video".toRequestBody("text/plain".toMediaType()), null) as AppResult.Success).value
        }
        // Robolectric's media classes read the clip's picture track and length from these.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.assetUrl), MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(64) { 'V'.code.toByte() })
        // The clip reports a length of 4000 ms, which the trim slider divides into its range.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.assetUrl), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        var dismissed = false
        rule.setContent { CatnipsTheme { CreateGameEntryRoute(onDismiss = { dismissed = true }) } }
        awaitText("Start your interactive creation")
        rule.onNodeWithText("Start your interactive creation").performClick()
        rule.waitUntil(5_000) { findEditor(rule.activity.window.decorView) != null }
        val editor = findEditor(rule.activity.window.decorView)!!
        // The video block is inserted directly on the UI thread, skipping the picker.
        rule.runOnUiThread { editor.insertBlock(RichContentBlock.Video(url = clip.assetUrl, id = clip.assetId)) }
        // single() fails unless the draft holds exactly one video block, so every replacement must
        // swap the block and not add one.
        fun video() = editor.blocks().filterIsInstance<RichContentBlock.Video>().single()
        fun openVideo() {
            rule.runOnUiThread {
                // A down and an up event just inside the editor's top-left padding tap the first
                // block, which is the inserted video.
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                    editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, editor.paddingLeft + 10f, editor.paddingTop + 10f, 0))
                }
            }
            awaitText(AppStrings.Game.cutout.get(rule.activity))
        }
        // Back closes the video editor and keeps the draft.
        openVideo()
        // The back press goes through the activity's dispatcher, the same path a system back
        // takes.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        awaitCondition { rule.onAllNodesWithText(AppStrings.Game.cutout.get(rule.activity)).fetchSemanticsNodes().isEmpty() }
        assertTrue(!dismissed && !rule.activity.isFinishing)

        // The kept range is cut into a new clip that replaces the block.
        openVideo()
        // The first node with a progress action is moved to 0.25 of its range to change the kept
        // part of the clip.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
        screenshot("video-editor")
        rule.onNodeWithText(AppStrings.Common.done.get(rule.activity)).performClick()
        // Finishing the trim replaces the block with a clip at a new URL.
        awaitCondition { video().url != clip.assetUrl }
        val trimmed = video()
        // The trimmed file is downloaded and read as ISO-8859-1 so that every byte maps to one
        // character. It must contain the 64 'V' sample bytes given to the extractor, which shows
        // the new clip was built from the picture track.
        assertTrue(String(URL(trimmed.url).readBytes(), Charsets.ISO_8859_1).contains("V".repeat(64)))

        // The cutout goes through the upload and its clip replaces the trimmed one.
        openVideo()
        val cutout = rule.onNodeWithText(AppStrings.Game.cutout.get(rule.activity))
        cutout.performClick()
        // The cutout node counts as ready once it is no longer disabled.
        awaitCondition { SemanticsProperties.Disabled !in cutout.fetchSemanticsNode().config }
        rule.onNodeWithText(AppStrings.Common.done.get(rule.activity)).performClick()
        awaitCondition { video().id != trimmed.id }
        // The video assets are reloaded from the backend, so the check below finds the replacing
        // clip by id and reads its sub-type.
        val assets = AppRuntimeGraph.createAssetsViewModel().apply { loadAssets(UserAssetType.Video, isRefresh = true) }
        awaitCondition { !assets.uiState.value.isLoading }
        assertEquals("cutout", assets.uiState.value.assets.single { it.assetId == video().id }.videoMeta?.subType)
    }

    // --- helpers -------------------------------------------------------------------------------

    private val uploaded = mutableListOf<UserAsset>()

    /**
     * Uploads 64 bytes, 0 to 63, as a PNG typed "photo". The cast throws if the upload did not
     * succeed.
     */
    private fun uploadPhoto(name: String): UserAsset = runBlocking {
        val file = MultipartBody.Part.createFormData("file", "$name.png", ByteArray(64) { it.toByte() }.toRequestBody("image/png".toMediaType()))
        val result = AppRuntimeGraph.uploadAssetUseCase()(file, "photo".toRequestBody("text/plain".toMediaType()))
        (result as AppResult.Success).value
    }.also { uploaded += it }

    /**
     * Builds a template with only its id. All other fields are null and the list is empty.
     */
    private fun stubTemplate(id: String) = GameTemplate(id, null, null, null, null, null, null, emptyList())

    private fun awaitText(text: String) {
        try {
            // The unmerged tree is searched, so text inside a merged clickable parent still
            // counts.
            awaitCondition { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            // On failure, a capture is saved, named from the first 12 characters of the text with
            // spaces replaced by underscores.
            screenshot("fail-" + text.take(12).replace(' ', '_'))
            throw AssertionError("no \"$text\" on screen", e)
        }
    }

    private fun awaitCondition(condition: () -> Boolean) {
        try {
            // Frames and the main looper both have to run for the backend's answers to reach the screen.
            val end = System.currentTimeMillis() + 20_000
            while (true) {
                rule.waitForIdle()
                if (condition()) break
                if (System.currentTimeMillis() > end) throw AssertionError("condition not met")
                Thread.sleep(20)
            }
        } catch (e: Throwable) {
            // The calling method's name is taken from index 1 of a fresh stack trace. The latest
            // toast text is added to the error because failures often show only as a toast.
            screenshot("fail-${Throwable().stackTrace[1].methodName}")
            throw AssertionError("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e)
        }
    }

    /** Square clickable tiles wider than 60 dp (slots, asset and result tiles), in tree order. */
    private fun tiles(): List<Int> {
        // 60 dp is converted to pixels, so the size limit follows the display density set by the
        // qualifiers.
        val min = 60f * rule.activity.resources.displayMetrics.density
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // The result holds indices into the list of clickable nodes, not the nodes themselves.
        // clickTile repeats the same query, which relies on that order staying the same between
        // the two calls.
        return nodes.indices.filter { i ->
            val b = nodes[i].boundsInRoot
            // A width and height within 2 px of each other count as square.
            b.width > min && kotlin.math.abs(b.width - b.height) < 2f
        }
    }

    private fun clickTile(last: Boolean = false) {
        val t = tiles()
        // With no tiles on screen, first() or last() throws, and that ends the test.
        rule.onAllNodes(hasClickAction())[if (last) t.last() else t.first()].performClick()
        rule.waitForIdle()
    }

    private fun typeInEditor(text: String) {
        rule.waitUntil(5_000) { findEditor(rule.activity.window.decorView) != null }
        // setText replaces the whole draft. It runs on the UI thread because the editor is a view.
        rule.runOnUiThread { findEditor(rule.activity.window.decorView)!!.setText(text) }
        rule.waitForIdle()
    }

    /**
     * Searches depth first and returns the first RichTextEditText found, or null if the tree has
     * none.
     */
    private fun findEditor(view: View): RichTextEditText? = when (view) {
        is RichTextEditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditor(view.getChildAt(it)) }
        else -> null
    }

    private fun screenshot(name: String) {
        // Waits for idle, then draws on the UI thread so the capture shows a settled frame. Files
        // go to /tmp with an s10- prefix.
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("/tmp/s10-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
