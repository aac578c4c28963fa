/*
 * Exercises library calls that no screen makes: the saved-analysis network API, video trimming and
 * frame extraction, copying files into MediaStore collections and downloads, and the cropped frame
 * view with its drawn overlay. The tests run under Robolectric with native graphics, so bitmaps
 * are really drawn and single pixels can be checked. fileTools registers MediaStoreProvider under
 * the MediaStore authority, so every resolver insert, query and open in that test reaches its
 * in-memory rows and cache-dir files. Each test builds its own inputs through the shared test
 * helpers and checks the results against those same inputs.
 */
package com.calvoto.ggdr

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.draw.CropHelper
import com.calvoto.ai.core.draw.Draw
import com.calvoto.ai.core.draw.ImageWithOverlay
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.video.VideoInfo
import com.calvoto.ai.core.video.VideoProcessState
import com.calvoto.ai.core.video.VideoToFrameExtractor
import com.calvoto.ai.core.video.VideoTrim
import com.calvoto.swingailib.utils.FileHelper
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** Jobs 7 to 10: the library calls no screen makes. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryJobsTest {
    @Test
    fun savedAnalysisApi() = runBlocking {
        // The data source comes from the shared analyzer, so the analyses posted next are read
        // back through the same calls the app makes.
        val network = swingAnalyzer.networkDataSource
        // Two analyses for user 41 with different club types; only the Driver one may survive the
        // club-type filter used below.
        val iron = postAnalysis(swingRequest(clubType = "Iron"), userNo = 41)
        val driver = postAnalysis(swingRequest(clubType = "Driver", tilt = 20), userNo = 41)
        // Re-fetches on every call so favourite changes show up; the cast to ApiSuccess makes any
        // error result fail the test with a ClassCastException.
        suspend fun items() = (network.getAnalyzedItems("key", 41, "en", "Driver", "", 0, 10, "registDate") as ApiSuccess<AnalyzedListResponse>).response.data
        // Only the Driver analysis is listed, so the Iron one is filtered out by club type.
        assertEquals(listOf(driver), items().map { it.analysisId })
        // Adding a favourite answers success and flips isFavorite on the next listing; removing it
        // flips it back.
        assertTrue((network.addAnalysisItemFavorite("key", 41, "en", driver) as ApiSuccess).response.success)
        assertTrue(items().single().isFavorite)
        network.removeAnalysisItemFavorite("key", 41, "en", driver)
        assertFalse(items().single().isFavorite)
        // The mission is added through the repository, not the data source, and its response
        // echoes the diagnose id passed in.
        val mission = swingAnalyzer.analysisRepository.addMission("key", 41, "en", driver, "posture-2")
        assertEquals("posture-2", (mission as ApiSuccess).response.data.diagnoseId)
        // After the Iron analysis is deleted, its detail comes back as an ApiError with code 404
        // rather than as a success.
        assertTrue(network.deleteAnalysisItem("key", 41, "en", iron) is ApiSuccess)
        assertEquals(404, (network.getAnalyzedDetail("key", 41, "en", iron) as ApiError).code)
        // An empty key is refused with 401 even with otherwise valid arguments.
        assertEquals(401, (network.getAnalyzedItems("", 41, "en", "", "", 0, 10, "") as ApiError).code)
    }

    @Test
    fun videoTools() {
        // The output file is placed under the app's own storage, so it can be read back here.
        val trimmed = VideoTrim.getOutputFile(app, "trimmed.mp4")
        // A 6 second clip trimmed to 4 seconds; deleteOrigin false keeps the source.
        VideoTrim.executeTrim(TestBackend.video("long.mp4", seconds = 6), trimmed, deleteOrigin = false)
        assertEquals(4f, VideoInfo.getStreamDuration(trimmed), 0.1f)
        // The trimmed clip keeps a rate of 30 frames a second.
        assertEquals(30.0, VideoInfo.getFps(trimmed), 0.01)
        var reported: Array<File>? = null
        // The callback must run before extractFrame returns, because reported is read straight
        // after the call.
        VideoToFrameExtractor.extractFrame(app, trimmed) { state, _, frames ->
            assertEquals(VideoProcessState.PROCESS_VIDEO_COMPLETE, state)
            reported = frames
        }
        // 4 seconds at 30 frames a second gives 120 frame files.
        assertEquals(120, reported!!.size)
        // Asking again for the same video returns the same files in the same order.
        assertArrayEquals(reported, VideoToFrameExtractor.getFrameFileArray(app, trimmed))
        // a 60 fps clip keeps every second frame: about 30 a second
        assertEquals(60, VideoToFrameExtractor.extractFrame(app, TestBackend.video("fast.mp4", seconds = 2, fps = 60)).size)
        // a failed trim keeps the original
        val unreadable = File(app.cacheDir, "unreadable.mp4").apply { writeText("not a video") }
        // The input is not a video and deleteOrigin is true; the next line shows the failed trim
        // leaves it in place.
        VideoTrim.executeTrim(unreadable, VideoTrim.getOutputFile(app, "unreadable.mp4"), deleteOrigin = true)
        assertTrue(unreadable.exists())
    }

    /** The device's MediaStore: rows of a collection (Downloads, Video) by display name, each backed by a file. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * Each row is a pair of collection path and display name; a row's id is its index plus
         * one.
         */
        private val rows = mutableListOf<Pair<String, String>>()
        override fun onCreate() = true
        override fun getType(uri: Uri) = "video/mp4"
        /**
         * The returned uri ends in the new row count, so the third insert into any collection
         * returns that collection's uri with "/3" appended.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += uri.path!! to values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
            return Uri.withAppendedPath(uri, rows.size.toString())
        }
        /**
         * Rows are matched by collection path, and when selection arguments are given, by the
         * first one as display name; the selection string itself is ignored.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)).apply {
                rows.forEachIndexed { i, (collection, name) ->
                    if (collection == uri.path && (args == null || name == args[0])) addRow(arrayOf(i + 1L, name))
                }
            }
        /**
         * update always reports one changed row and delete reports none, whatever the uri.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        /**
         * The uri path, with slashes turned into underscores, names one file in the cache dir, so
         * every open of the same uri reaches the same bytes.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.path!!.replace('/', '_')), ParcelFileDescriptor.parseMode(mode))
    }

    @Test
    fun fileTools() {
        // Replaces the platform's MediaStore for this test, so FileHelper's resolver calls land in
        // the provider above.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val helper = FileHelper(app)
        val video = TestBackend.video()
        helper.copyToExternalDownload(video)
        val first = helper.copyToExternalDCIM(video)
        // Copying the same video twice into DCIM returns the same uri, and the Video count below
        // stays at one: the second copy makes no new row.
        assertEquals(first, helper.copyToExternalDCIM(video))
        assertEquals(1, app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        assertEquals(1, app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        // The bytes read back through the provider's openFile match the source video.
        assertArrayEquals(video.readBytes(), app.contentResolver.openInputStream(first!!)!!.readBytes())
        val model = File(app.filesDir, "model")
        // Copies a bundled asset to an internal path; the bytes must match the asset exactly.
        helper.assetToInternal("Golfnet_v1_6_2.tflite", model.path)
        assertArrayEquals(app.assets.open("Golfnet_v1_6_2.tflite").readBytes(), model.readBytes())
        val url = "${TestBackend.url}/files/${video.name}"
        // Downloads from the test backend; getOutPutFile gives the local file for the same url.
        helper.downloadFromUrl(url)
        assertArrayEquals(video.readBytes(), helper.getOutPutFile(url).readBytes())
    }

    @Test
    fun frameImageWithOverlay() {
        // A plain white 240x320 frame, saved as a PNG so the view loads it by url like a real
        // frame.
        val frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        File(TestBackend.files, "frame.png").outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageWithOverlay(app)
        val line = Draw(Draw.Data(line = listOf(Draw.Data.Line(ex = 140f, ey = 300f, sx = 100f, sy = 100f))), Draw.Define(Draw.Color(1.0, "#FF0000"), 4f), "pose")
        // The view is 200x200 and the box 100, 100, 140, 300 matches the line, so the crop centres
        // on it.
        view.setDrawData(200, 200, "${TestBackend.url}/files/frame.png", listOf(line), listOf(listOf(100, 100, 140, 300)), 1)
        // The image is loaded asynchronously; the loop runs the main looper until the cropped
        // bitmap is set.
        idleMainLooperUntil(10_000) { view.binding.imgviewOverlay.drawable != null }
        // the crop keeps the full width and the view's 1:1 shape, centred on the box: rows 80 to 320
        val cropped = (view.binding.imgviewOverlay.drawable as BitmapDrawable).bitmap
        assertEquals(240 to 240, cropped.width to cropped.height)
        val overlay = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        // The overlay is laid out at the crop's size so its drawing lines up with the cropped
        // bitmap.
        view.binding.overlayView.layout(0, 0, 240, 240)
        view.binding.overlayView.draw(Canvas(overlay))
        // the line from (100, 100) to (140, 300) is moved up by the crop's top: its middle is (120, 120)
        assertEquals(Color.RED, overlay.getPixel(120, 120))
        // A point well left of the line stays transparent, so only the line is drawn.
        assertEquals(Color.TRANSPARENT, overlay.getPixel(30, 200))

        // a box at the top of the frame: the crop starts at the top; a view taller than the frame keeps the frame's height
        view.cropImage(200, 200, frame, listOf(line), listOf(listOf(100, 10, 140, 60)), 1)
        assertEquals(240 to 240, (view.binding.imgviewOverlay.drawable as BitmapDrawable).bitmap.let { it.width to it.height })
        // A 100x300 view at full width would need 720 rows; the frame has 320, so the crop is
        // 240x320.
        view.cropImage(100, 300, frame, listOf(line), listOf(listOf(100, 100, 140, 300)), 1)
        assertEquals(240 to 320, (view.binding.imgviewOverlay.drawable as BitmapDrawable).bitmap.let { it.width to it.height })
        // a box at the frame's right edge: the 210 wide crop is shifted to start at 30, so the box sits at 170 in it
        assertEquals(RectF(170f, 100f, 210f, 300f), CropHelper.convertCropRecognition(frame, Recognition("person", "person", 1f, RectF(200f, 100f, 240f, 300f))).location)

        // callbacks removed from another thread while the overlay draws them
        val drawing = CountDownLatch(1)
        // The first callback signals the latch, then sleeps 300 ms so the removal happens while
        // draw is still iterating.
        view.binding.overlayView.addCallbacks { drawing.countDown(); Thread.sleep(300) }
        // A second callback gives the draw loop something left to reach after the list is cleared.
        view.binding.overlayView.addCallbacks { }
        // The remover waits until drawing has started before clearing the callbacks.
        val remover = thread { drawing.await(); view.binding.overlayView.removeCallbacks() }
        // Passes only if draw returns without throwing while the other thread removes the
        // callbacks.
        view.binding.overlayView.draw(Canvas(overlay))
        remover.join()
    }
}
