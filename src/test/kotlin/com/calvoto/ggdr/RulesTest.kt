/*
 * Checks the rules the jobs rest on and their error paths: body-part layouts, conversions between
 * keypoints, persons and recognitions, Parcelable round trips, coordinate mapping, the pose
 * drawers, club-path colours, how Retrofit results are mapped, small value mappings, preference
 * defaults, and how the module and the analyzer react to bad input, cancelling or finding no
 * person. Most tests call static or companion functions with hand-made values and compare the
 * exact output; the analyzer tests run a full analysis and collect what its result callback
 * reports.
 */
package com.calvoto.ggdr

import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calvoto.ai.core.analysis.SwingAnalyzer
import com.calvoto.ai.core.analysis.detector.GolfnetDetector
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.AddressObject
import com.calvoto.ai.core.analysis.model.BodyPart
import com.calvoto.ai.core.analysis.model.BodyPartType
import com.calvoto.ai.core.analysis.model.DrawColor
import com.calvoto.ai.core.analysis.model.KeyPoint
import com.calvoto.ai.core.analysis.model.PoseConstants
import com.calvoto.ai.core.analysis.model.Position
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.analysis.model.SwingAnalysisResult
import com.calvoto.ai.core.draw.MovePoseDraw
import com.calvoto.ai.core.draw.PathDraw
import com.calvoto.ai.core.draw.PoseDraw
import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.network.model.response.NetworkError
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse.Data.ClubPathDraw
import com.calvoto.ai.core.network.retrofit.adapter.NetworkResponseCall
import com.calvoto.ai.core.video.VideoTrim
import com.calvoto.ggdr.swinganalysis.SwingAnalysisModule
import com.calvoto.swingailib.components.views.NasmoPlayerView
import com.calvoto.swingailib.components.views.NasmoPlayerView.PlaySpeed
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.data.RequestAnalysisData
import com.calvoto.swingailib.data.User
import com.calvoto.swingailib.mapLangCode
import com.calvoto.swingailib.utils.AnalysisType
import com.facebook.react.bridge.JavaOnlyMap
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The rules the jobs rest on, with their error paths. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * The first keypoint frame of the shared swing request, reused by the conversion and drawing
     * tests.
     */
    private val frame = swingRequest().kps[0]

    @Test
    fun bodyPartLayouts() {
        // Without the shaft there are 17 parts, with it 22.
        assertEquals(17, BodyPart.mapWithOutShaft.size)
        assertEquals(22, BodyPart.mapWithShaft.size)
        // Index 9 is LEFT_WRIST in the 17-part layout but LEFT_HIP in the 22-part one, so an index
        // is only meaningful together with the layout size.
        assertEquals(BodyPart.LEFT_WRIST, BodyPart.fromInt(17, 9))
        assertEquals(BodyPart.LEFT_HIP, BodyPart.fromInt(22, 9))
        // A count that is neither 17 nor 22 still resolves index 0 to NOSE.
        assertEquals(BodyPart.NOSE, BodyPart.fromInt(5, 0))
        // NOSE has no slot in the 22-part layout, shown by -1.
        assertEquals(-1, BodyPart.NOSE.getPosition(22))
        // A negative index is not looked up leniently: it throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { BodyPart.fromInt(BodyPartType.WithShaft, -1) }
        // For both layouts every index maps to a part and back to the same index.
        for (count in listOf(17, 22)) {
            (0 until count).forEach { assertEquals(it, BodyPart.fromInt(count, it).getPosition(count)) }
            // every joint PoseDraw draws has both ends in the layout
            PoseConstants.getBodyJoints(count).forEach { (a, b) -> assertTrue(a.getPosition(count) in 0 until count && b.getPosition(count) in 0 until count) }
        }
    }

    @Test
    fun personConversions() {
        // Keypoints to person and back give the same single frame; the list form also keeps order
        // and duplicates.
        val person = AIPerson.convertKpsToPerson(frame)
        assertEquals(listOf(frame), AIPerson.convertPersonToKps(listOf(person)))
        assertEquals(listOf(frame, frame), AIPerson.convertPersonToKps(AIPerson.convertKpssToPerson(listOf(frame, frame))))
        // front: ankles 40 apart give a width of 48, crown to toes 260 a height of 286, centred between the hips
        val front = person.convertPersonToRecognition(direction = true)
        // 48 is 1.2 times the 40 ankle gap and 286 is 1.1 times the 260 height; x runs from 96 to
        // 144 around 120, y from 27 to 313.
        assertEquals(RectF(96f, 27f, 144f, 313f), front.location)
        assertTrue(front.addressObject!!.isFront)
        // Without a direction, pose 8 counts as front and pose 7 does not.
        person.pose = 8
        assertTrue(person.convertPersonToRecognition().addressObject!!.isFront)
        person.pose = 7
        assertEquals(false, person.convertPersonToRecognition().addressObject!!.isFront)
        // A person with no keypoints gives a recognition with id "Error" instead of throwing.
        assertEquals("Error", AIPerson().convertPersonToRecognition().id)
    }

    /**
     * Writes the value, rewinds and reads it back with the creator, then recycles the parcel.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Without rewinding, the read would start after the data just written.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelableRoundTrips() {
        assertEquals(Position(3, 4), roundTrip(Position(3, 4), Position.CREATOR))
        val keyPoint = KeyPoint(BodyPart.SHAFT_END, Position(5, 6), 0.5f)
        assertEquals(keyPoint, roundTrip(keyPoint, KeyPoint.CREATOR))
        // A null body part survives the round trip.
        assertEquals(KeyPoint(null, Position(1, 2)), roundTrip(KeyPoint(null, Position(1, 2)), KeyPoint.CREATOR))
        val person = roundTrip(AIPerson(listOf(keyPoint), 0.7f, 9), AIPerson.CREATOR)
        assertEquals(Triple(listOf(keyPoint), 0.7f, 9), Triple(person.keyPoints, person.score, person.pose))
        val address = AddressObject(RectF(1f, 2f, 3f, 4f), 0.9f, "address", 9, false)
        assertEquals(address, roundTrip(address, AddressObject.CREATOR))
        // A null title and a nested address object both come back intact.
        val recognition = roundTrip(Recognition("person", null, 1f, RectF(1f, 2f, 3f, 4f), addressObject = address), Recognition.CREATOR)
        assertEquals(listOf("person", null, RectF(1f, 2f, 3f, 4f), address), listOf(recognition.id, recognition.title, recognition.location, recognition.addressObject))
        // A recognition written without an address object reads back with null.
        assertNull(roundTrip(Recognition("person", "t", 1f), Recognition.CREATOR).addressObject)
    }

    @Test
    fun positionMapping() {
        // With 448 every coordinate is doubled: 50, 10, 100, 20 become 100, 20, 200, 40.
        assertEquals(RectF(100f, 20f, 200f, 40f), AddressObject.convertPosition(RectF(50f, 10f, 100f, 20f), 448))
        // A null box maps to an empty RectF, not null.
        assertEquals(RectF(), AddressObject.convertPosition(null, 448))
        // the detector's 256 square holds a 1280x720 frame padded top and bottom by 280
        val frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        // The scale is 1280 / 256 = 5, so the square's centre (128, 128) maps to the frame's
        // centre (640, 360).
        assertEquals(Position(640, 360), Position().convertPositionProjectionToBitmap(Position(128, 128), frame))
        // The top padding of 280 frame pixels is 56 in the square, so (0, 56) maps to the frame's
        // top-left corner.
        assertEquals(Position(0, 0), Position().convertPositionProjectionToBitmap(Position(0, 56), frame))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun poseDrawCarriesNothingToTheNextFrame() {
        val person = AIPerson.convertKpsToPerson(frame)
        val red = DrawColor(1.0, "#FF0000")
        // Every image is a fresh 240x240 bitmap, so only this draw's pixels are compared.
        fun image(draw: (Canvas) -> Unit) = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
        // each drawer draws (canvas, source width, source height, head accented)
        val drawers = listOf<() -> (Canvas, Int, Int, Boolean) -> Unit>(
            { PoseDraw().apply { objectRectWidth = 80 }.let { p -> { c, w, h, a -> p.draw(c, person, w, h, true, if (a) listOf(listOf("HEAD")) else emptyList(), red) } } },
            { MovePoseDraw().apply { objectRectWidth = 80 }.let { p -> { c, w, h, a -> p.draw(c, person, w, h, true, if (a) listOf(listOf("HEAD")) else emptyList(), red) } } },
        )
        for (drawer in drawers) {
            // a portrait frame with the head accented, then a landscape frame without accent
            val used = drawer().also { draw -> image { draw(it, 240, 320, true) } }
            // Drawing a landscape frame without accent must give identical pixels from a fresh
            // drawer and from the used one, so no size or accent may carry over.
            assertTrue(image { drawer()(it, 320, 240, false) }.sameAs(image { used(it, 320, 240, false) }))
        }
    }

    @Test
    fun clubPathColours() {
        // Six colours come out: positions 2 and 3, the ones listed in the speed info, take its
        // colour, and the others take a path frame's colour.
        val info = ClubPathDraw.ClubSpeedInfo("#FF0000", 1.0, listOf(2, 3), 4)
        val path = ClubPathDraw(info, listOf(ClubPathDraw.PathFrame("#00FF00", 3, listOf(1, 2, 3, 4)), ClubPathDraw.PathFrame("#0000FF", 3, listOf(1, 2, 3, 4, 5, 6))))
        assertEquals(listOf("#00FF00", "#00FF00", "#FF0000", "#FF0000", "#0000FF", "#0000FF"), PathDraw.convertDrawPathItemColor(path).toList())
        // With no path frames the result is empty.
        assertEquals(0, PathDraw.convertDrawPathItemColor(ClubPathDraw(info, emptyList())).size)
    }

    /** A Retrofit call that answers enqueue as told. */
    private fun call(answer: (Call<String>, Callback<String>) -> Unit) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { proxy, method, args ->
        @Suppress("UNCHECKED_CAST")
        if (method.name == "enqueue") answer(proxy as Call<String>, args[0] as Callback<String>)
        // Every method returns null; only enqueue does anything, running the answer at once on the
        // calling thread.
        null
    } as Call<String>

    /**
     * Because the fake call answers synchronously, result is set before enqueue returns.
     */
    private fun map(answer: (Call<String>, Callback<String>) -> Unit): ApiResult<String> {
        var result: ApiResult<String>? = null
        NetworkResponseCall(call(answer)).enqueue(object : Callback<ApiResult<String>> {
            override fun onResponse(call: Call<ApiResult<String>>, response: Response<ApiResult<String>>) { result = response.body() }
            // Rethrowing means any failure that NetworkResponseCall does not turn into an
            // onResponse body fails the test.
            override fun onFailure(call: Call<ApiResult<String>>, t: Throwable) = throw t
        })
        // Fails with a NullPointerException if no callback ran.
        return result!!
    }

    /**
     * A minimal OkHttp response with only code and message, used as the raw response behind a
     * Retrofit one.
     */
    private fun raw(code: Int, message: String) = okhttp3.Response.Builder().code(code).message(message).protocol(Protocol.HTTP_1_1)
        .request(Request.Builder().url("http://localhost/").build()).build()

    @Test
    fun networkResponseMapping() {
        val success = map { call, callback -> callback.onResponse(call, Response.success("body")) } as ApiSuccess
        assertEquals("body" to 200, success.response to success.code)
        // A 204 without a body is an ApiError carrying the raw message and code, not a success.
        val noBody = map { call, callback -> callback.onResponse(call, Response.success(null, raw(204, "No Content"))) } as ApiError
        assertEquals("No Content" to 204, noBody.message to noBody.code)
        val error = map { call, callback -> callback.onResponse(call, Response.error("".toResponseBody(), raw(404, "Not Found"))) } as ApiError
        assertEquals("Not Found" to 404, error.message to error.code)
        // A blank message is replaced by "UNKNOWN_ERROR" while the code 503 is kept.
        val blank = map { call, callback -> callback.onResponse(call, Response.error("".toResponseBody(), raw(503, ""))) } as ApiError
        assertEquals("UNKNOWN_ERROR" to 503, blank.message to blank.code)
        // An IOException gets a fixed message; any other exception keeps its own.
        assertEquals("io exception occurred", (map { call, callback -> callback.onFailure(call, IOException()) } as NetworkError).message)
        assertEquals("boom", (map { call, callback -> callback.onFailure(call, IllegalStateException("boom")) } as NetworkError).message)
        // Only enqueue is supported; execute throws.
        assertThrows(UnsupportedOperationException::class.java) { NetworkResponseCall(call { _, _ -> }).execute() }
    }

    @Test
    fun plainMappings() {
        // Samples of the conversion: 59 gives 49 and 60 gives 50, while 119 already gives 100.
        assertEquals(listOf(0, 49, 50, 100), listOf(0, 59, 60, 119).map { SwingAnalyzer.convertProgressToPercent(it) })
        assertEquals(AnalysisType.SWING_PATH, AnalysisType.fromContentType("swingPath"))
        assertEquals(AnalysisType.KINEMATIC_SEQUENCE, AnalysisType.fromContentType("sequence"))
        assertEquals(AnalysisType.CLUBHEAD_SPEED, AnalysisType.fromContentType("topSpeedRange"))
        // An unknown content type falls back to POSTURE.
        assertEquals(AnalysisType.POSTURE, AnalysisType.fromContentType("unknown"))
        // "vn" becomes "vi", "cn" becomes "zh", null becomes "en", and other codes pass through.
        assertEquals(listOf("vi", "zh", "en", "ko"), listOf("vn", "cn", null, "ko").map { mapLangCode(it) })
        // next steps X1 to X2 to X4 to X8 and then back to X1; X16 also goes to X1.
        assertEquals(listOf(PlaySpeed.X2, PlaySpeed.X4, PlaySpeed.X8, PlaySpeed.X1, PlaySpeed.X1), listOf(PlaySpeed.X1, PlaySpeed.X2, PlaySpeed.X4, PlaySpeed.X8, PlaySpeed.X16).map { it.next() })
        val player = NasmoPlayerView(app)
        // 45 frames are 1500 ms and 60 are 2000 ms, that is 30 frames a second.
        assertEquals(listOf(0L, 1500L, 2000L), listOf(0, 45, 60).map { player.frameToTime(it) })
        player.destroy()
    }

    @Test
    fun appPreferencesDefaults() {
        val preferences = AppPreferences(app)
        // With nothing stored the defaults are language "en" and user number 1.
        assertEquals(User("en", 1), preferences.getUser())
        assertEquals(RequestAnalysisData("", "Iron", "Male", ""), preferences.getRequestAnalysisData())
        preferences.setUser(User("ko", 9))
        // A new instance reads what the first one saved, so the value is stored, not only held in
        // memory.
        assertEquals(User("ko", 9), AppPreferences(app).getUser())
        // Unreadable JSON under the user key makes getUser fall back to the default instead of
        // throwing.
        app.getSharedPreferences("app_preferences", 0).edit().putString(AppPreferences.PREF_USER_DATA, "{not json").commit()
        assertEquals(User("en", 1), preferences.getUser())
    }

    @Test
    fun moduleDropsIncompleteCalls() {
        val (context, host) = reactContext()
        val module = SwingAnalysisModule(context)
        // Both calls lack required keys, so neither may start an activity.
        module.analysisVideo(JavaOnlyMap.of("userNo", 1, "videoKey", 2))
        module.getAnalysisDetail(JavaOnlyMap.of("userNo", 1))
        assertNull(shadowOf(host!!.get()).nextStartedActivity)
        // With no host activity the call starts nothing from the application context either.
        SwingAnalysisModule(reactContext(withActivity = false).first).getAnalysisDetail(JavaOnlyMap.of("userNo", 1, "analysisId", "A1"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cancelledAnalysisReportsCancel() {
        // The source is copied into the trim output folder, where the analyzer works on videos.
        val source = TestBackend.video().copyTo(java.io.File(VideoTrim.getOutputPath(app), "cancel.mp4"), overwrite = true)
        val analyzer = swingAnalyzer
        val results = mutableListOf<SwingAnalysisResult>()
        val done = CountDownLatch(1)
        runBlocking {
            // Cancelling as soon as frame index 2 is processed.
            analyzer.executeSwingAnalysis("key", 1, "Driver", "Male", source, "1", "${TestBackend.url}/files/swing.mp4", "en",
                onProcessedFrameIndex = { if (it == 2) analyzer.cancelProcessing() }) { _, result -> results += result; done.countDown() }
        }
        // The result comes back on another thread; the latch waits up to 60 seconds for it.
        assertTrue(done.await(60, TimeUnit.SECONDS))
        // The first result reported is the cancel error.
        assertEquals(SwingAnalysisResult.AnalysisError("cancel request"), results.first())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun analysisWithoutPersonReportsOnce() {
        // the model is not in these assets, so the detector finds no person in any frame
        val noModel = object : ContextWrapper(app) { override fun getAssets() = Resources.getSystem().assets }
        // Only the detector is replaced; the network and repository are those of the shared
        // analyzer.
        val analyzer = SwingAnalyzer(app, swingAnalyzer.networkDataSource, swingAnalyzer.analysisRepository).apply { golfNetDetector = GolfnetDetector(noModel) }
        val source = TestBackend.video().copyTo(java.io.File(VideoTrim.getOutputPath(app), "noperson.mp4"), overwrite = true)
        val results = mutableListOf<SwingAnalysisResult>()
        runBlocking {
            analyzer.executeSwingAnalysis("key", 35, "Driver", "Male", source, "1", "${TestBackend.url}/files/swing.mp4", "en") { _, result -> results += result }
        }
        // Waits for the first result, then keeps the main looper running for about half a second
        // more so a second report would show up.
        idleMainLooperUntil(60_000) { results.isNotEmpty() }
        repeat(10) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        // Exactly one error is reported, not one per frame.
        assertEquals(listOf(SwingAnalysisResult.AnalysisError("not find person")), results)
    }
}
