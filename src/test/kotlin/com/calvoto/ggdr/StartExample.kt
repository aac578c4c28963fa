package com.calvoto.ggdr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.view.OverlayView
import com.calvoto.ggdr.swinganalysis.SwingAnalysisModule
import com.calvoto.swingailib.MainSwingAnalysisActivity
import com.calvoto.swingailib.components.views.NasmoPlayerView
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): plays the host's part only. Robolectric is Android, this class is
 * JavaScript: it calls SwingAnalysisModule as the app's JavaScript does, on the video given as
 * -Dvideo=path (or a made one), against the replacement backend, and writes a screenshot of each
 * screen into target/screens. Not part of the test suite (its name does not end in Test).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartExample {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val screens = File("target/screens").apply { mkdirs() }

    private fun step(text: String) = println("[start] $text")

    private fun View.overlays(): List<OverlayView> =
        if (this is OverlayView) listOf(this) else (this as? ViewGroup)?.children?.flatMap { it.overlays() }?.toList().orEmpty()

    /**
     * Every window (the activity and any sheet over it) drawn into one PNG. The overlays draw to the
     * canvas' size, as each view has its own canvas on a device: here they get their own layer.
     */
    private fun screenshot(name: String) {
        val manager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = manager.javaClass.getMethod("getWindowViews").invoke(manager) as List<View>
        val root = views.first { it.width > 0 }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.flatMap { it.overlays() }.forEach { it.setLayerType(View.LAYER_TYPE_SOFTWARE, null) }
        views.filter { it.isShown && it.width > 0 }.forEach { it.draw(canvas) }
        val file = File(screens, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        step("screenshot ${file.absolutePath}")
    }

    private fun waitFor(text: String, timeout: Long = 60_000) = compose.waitUntil(timeout) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun start() {
        val given = System.getProperty("video")?.takeIf { it.isNotBlank() }?.let(::File)
        val clip = given?.copyTo(File(TestBackend.files, given.name), overwrite = true) ?: TestBackend.video("example.mp4", seconds = 3)
        step("backend ${TestBackend.url} serves ${clip.name}")

        val analysis = launchFromJavaScript(SwingAnalysisModule::analysisVideo, "userNo", 1, "lang", "en",
            "videoUrl", "${TestBackend.url}/files/${clip.name}", "clubType", "Driver", "gender", "Male", "videoKey", 1)
        waitFor("%")
        screenshot("1-analyzing")
        var shown = ""
        compose.waitUntil(300_000) {
            compose.onAllNodes(hasText("%", substring = true)).fetchSemanticsNodes().firstOrNull()?.config?.toString()?.let {
                val percent = Regex("\\d+%").find(it)?.value
                if (percent != null && percent != shown) step("progress $percent").also { shown = percent }
            }
            var finishing = false
            analysis.onActivity { finishing = it.isFinishing }
            finishing
        }
        analysis.close()
        val items = runBlocking { swingAnalyzer.networkDataSource.getAnalyzedItems("key", 1, "en", "", "", 0, 1, "registDate") }
        val newest = (items as ApiSuccess<AnalyzedListResponse>).response.data.first()
        step("analysis id ${newest.analysisId}, score ${newest.score}")

        val result = launchFromJavaScript(SwingAnalysisModule::getAnalysisDetail, "userNo", 1, "lang", "en", "analysisId", newest.analysisId)
        waitFor("Swing Video Score")
        screenshot("2-result")
        compose.infoButtonBeside("Tempo Rhythm").performClick()
        waitFor("back-swing time")
        step("opened the Tempo Rhythm description")
        screenshot("3-description")
        Espresso.pressBack()

        compose.onAllNodes(hasClickAction() and hasContentDescription(""))[0].performScrollTo().performClick()
        step("opened the video of posture item 1")
        waitFor("AI Message")
        // ExoPlayer has no decoder here: the host reports the frames it would show
        for (frame in 0..30) {
            result.onActivity { it.window.decorView.findView<NasmoPlayerView>()!!.onFrameListener(frame) }
            compose.mainClock.advanceTimeBy(33)
            if (frame == 2) screenshot("4-video")
        }
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Swing Video Score")
        step("back on the result")
    }
}
