/*
 * Drives the screens that JavaScript opens through SwingAnalysisModule: analysing a downloaded
 * video, a failed download, a saved analysis with its score, radar chart, descriptions and item
 * player, the player restarting for each source, and a server error. The compose rule is empty
 * because the activity is started by the module, not by the rule. Results are checked through the
 * backend listing and through what the screens show, and the polls also advance the main looper's
 * clock so delayed posts run.
 */
package com.calvoto.ggdr

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calvoto.ai.core.draw.ImageWithOverlay
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ggdr.swinganalysis.SwingAnalysisModule
import com.calvoto.swingailib.MainSwingAnalysisActivity
import com.calvoto.swingailib.components.views.NasmoPlayerView
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.features.analyzedvideo.SwingDescription
import com.calvoto.swingailib.utils.AnalysisType
import com.calvoto.swingailib.utils.FileHelper
import com.github.mikephil.charting.charts.RadarChart
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Jobs 1 to 3: the screens JavaScript opens through SwingAnalysisModule. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenJobsTest {
    /**
     * An empty rule attaches to whatever compose activity the test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * isFinishing is read on the activity's thread through onActivity.
     */
    private fun ActivityScenario<MainSwingAnalysisActivity>.finishing(): Boolean {
        var finishing = false
        onActivity { finishing = it.isFinishing }
        return finishing
    }

    /**
     * Lists a user's analyses with no club filter; the cast fails the test on any error result.
     */
    private fun items(userNo: Int) = runBlocking {
        swingAnalyzer.networkDataSource.getAnalyzedItems("key", userNo, "en", "", "", 0, 10, "registDate") as ApiSuccess<AnalyzedListResponse>
    }.response.data

    @Test
    fun analyseSwingVideo() {
        val video = TestBackend.video()
        val scenario = launchFromJavaScript(SwingAnalysisModule::analysisVideo,
            "userNo", 31, "lang", "en", "videoUrl", "${TestBackend.url}/files/${video.name}", "clubType", "Driver", "gender", "Male", "videoKey", 5)
        // Progress starts at 0% before any frame is done.
        compose.onNodeWithText("0%").assertExists()
        // The activity finishes itself once the analysis has been saved.
        compose.waitUntil(60_000) { scenario.finishing() }
        val analysis = items(31).single()
        assertEquals("Driver", analysis.param.clubType)
        // The saved width is 240, the width of the test video's frames.
        assertEquals(240, analysis.param.width)
        // The video key is stored as the string "5".
        assertEquals("5", AppPreferences(app).getRequestAnalysisData().videoKey)
    }

    @Test
    fun failedAnalysisClosesTheActivity() {
        // the download fails: a file of the same name left by an earlier download is not analysed
        val url = "${TestBackend.url}/files/none/${TestBackend.video().name}"
        // A file with the download's name is placed where the download would land, so only the
        // failed download can stop the analysis.
        TestBackend.video().copyTo(FileHelper(app).getOutPutFile(url), overwrite = true)
        val scenario = launchFromJavaScript(SwingAnalysisModule::analysisVideo, "userNo", 34, "lang", "en", "videoUrl", url, "videoKey", 6)
        compose.waitUntil(30_000) { scenario.finishing() }
        // Nothing was saved for user 34.
        assertTrue(items(34).isEmpty())
    }

    @Test
    fun showSavedAnalysisAndWatchItem() {
        val id = postAnalysis(userNo = 32)
        val scenario = launchFromJavaScript(SwingAnalysisModule::getAnalysisDetail, "userNo", 32, "lang", "en", "analysisId", id)
        // Waits for the score screen's header before checking its contents.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Swing Video Score")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(items(32).single().score.toString()).assertExists()
        compose.onNodeWithText("Analysed on ", substring = true).assertExists()
        // The radar values are read from the backend to compare with the chart.
        val radar = runBlocking { (swingAnalyzer.networkDataSource.getAnalyzedDetail("key", 32, "en", id) as ApiSuccess).response.data.radarChart }
        scenario.onActivity {
            val chart = it.window.decorView.findView<RadarChart>()!!
            // The chart's entries follow this order: top speed range, sequence, posture, rhythm,
            // swing path.
            val scores = listOf(radar.topSpeedRange, radar.sequence, radar.posture, radar.rhythm, radar.swingPath).map(Int::toFloat)
            assertEquals(scores, chart.data!!.dataSets.single().entries.map { entry -> entry.value })
        }
        // each info button opens its own type's description
        for ((title, description) in listOf(
            "Swing Posture" to "Your posture is compared", "Tempo Rhythm" to "Rhythm is the back-swing time",
            "Kinematic Sequence" to "The order in which pelvis", "Swing Path" to "The path of the club head", "Clubhead Speed" to "The speed of the club head",
        )) {
            compose.infoButtonBeside(title).performClick()
            compose.onNodeWithText(description, substring = true).assertExists()
            // Back closes the description before the next button is tried.
            Espresso.pressBack()
            compose.onNodeWithText(description, substring = true).assertDoesNotExist()
        }

        // The first clickable node with an empty description is scrolled into view and opens the
        // item's video screen.
        compose.onAllNodes(hasClickAction() and hasContentDescription(""))[0].performScrollTo().performClick()
        compose.onNodeWithText("Video").assertExists()
        // the player reports Prepared 200 ms after it is ready: the main looper's clock must move on
        compose.waitUntil(30_000) {
            // Each poll moves the main looper's clock 50 ms on.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            compose.onAllNodes(hasText("AI Message")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("At Address your spine", substring = true).assertExists()
        // ExoPlayer has no decoder here, so the test reports the frames the player would show
        fun overlayPixels(frame: Int): Int {
            // Calls the frame listener directly with the frame number.
            scenario.onActivity { it.window.decorView.findView<NasmoPlayerView>()!!.onFrameListener(frame) }
            compose.waitForIdle()
            var pixels = 0
            // Counts the overlay's painted pixels for that frame.
            scenario.onActivity { pixels = it.window.decorView.findView<ImageWithOverlay>()!!.binding.overlayView.paintedPixels() }
            return pixels
        }
        // frame 2 lies in the item's frames 1..3: its draws come on top of the pose
        assertTrue(overlayPixels(2) > overlayPixels(0))
        // The first Back returns to the score screen and the second finishes the activity.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Swing Video Score").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        assertTrue(scenario.finishing())
    }

    @Test
    fun shortKinematicSequenceIsLeftOut() {
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // A sequence with a single entry.
            it.setContent { SwingDescription(analysisType = AnalysisType.KINEMATIC_SEQUENCE, sequence = listOf("Pelvis")) }
        }
        // Passes if composition finishes without throwing.
        compose.waitForIdle()
    }

    @Test
    fun playerStartsEachSource() {
        val player = NasmoPlayerView(app)
        var prepared = 0
        // Counts each Prepared state the player reports.
        player.onPlayStateChangeListener = { if (it == NasmoPlayerView.PlayerState.Prepared) prepared++ }
        for (source in 1..2) {
            player.setSource(Uri.fromFile(TestBackend.video()))
            compose.waitUntil(30_000) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                // The count must reach 1 after the first source and 2 after the second, so each
                // source needs its own Prepared.
                prepared == source
            }
        }
        player.destroy()
    }

    @Test
    fun serverErrorIsShown() {
        // An id the backend does not know.
        launchFromJavaScript(SwingAnalysisModule::getAnalysisDetail, "userNo", 33, "lang", "en", "analysisId", "missing")
        // The screen shows text containing "ApiError" instead of closing.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("ApiError", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
