package com.calvoto.ggdr

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.calvoto.ai.core.analysis.SwingAnalyzer
import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.backend.SwingAnalysisBackend
import com.calvoto.ggdr.swinganalysis.SwingAnalysisModule
import com.calvoto.ggdr.swinganalysis.SwingAnalysisPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.calvoto.swingailib.MainSwingAnalysisActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import com.meltelor.core.network.retrofit.API_DOMAIN_PROPERTY
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The replacement backend, started once for all tests, and the folder it serves under /files/. */
object TestBackend {
    val files: File = File(System.getProperty("java.io.tmpdir"), "swing-files-${System.nanoTime()}").apply { mkdirs() }
    val backend = SwingAnalysisBackend(files)
    val url: String = backend.start().also { System.setProperty(API_DOMAIN_PROPERTY, it) }

    /** A white clip with a dark figure swinging across it, made once per name with ffmpeg. */
    fun video(name: String = "swing.mp4", seconds: Int = 2, fps: Int = 30): File = File(files, name).also {
        if (!it.exists()) ffmpeg(
            "-f", "lavfi", "-i", "color=c=white:s=240x320:r=$fps:d=$seconds", "-f", "lavfi", "-i", "color=c=0x202020:s=48x140:r=$fps:d=$seconds",
            "-filter_complex", "[0][1]overlay=x='(W-w)/2+(W/3)*sin(t*3)':y=H-h-20", "-pix_fmt", "yuv420p", "-c:v", "libx264", it.path,
        )
    }

    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
    }
}

val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * A @Singleton of the component (by default the one the application built), as Dagger holds it.
 * The backend starts first, so the network is built with its address.
 */
@Suppress("UNCHECKED_CAST")
fun <T> singleton(providerField: String, component: Any = (app as GeneratedComponentManagerHolder).generatedComponent()): T {
    TestBackend.url
    val field = component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }
    return (field.get(component) as Provider<*>).get() as T
}

val swingAnalyzer: SwingAnalyzer get() = singleton("swingAnalyzerProvider")

/**
 * The host's part of React Native (BUILD-NOTES): its native library folder and SoLoader's test mode.
 * Returns a React context whose current activity is a plain host activity, and that activity.
 */
fun reactContext(withActivity: Boolean = true): Pair<ReactApplicationContext, ActivityController<Activity>?> {
    app.applicationInfo.nativeLibraryDir = File(app.cacheDir, "lib").apply { mkdirs() }.path
    SoLoader.setInTestMode()
    val context = ReactApplicationContext(app)
    val host = if (withActivity) Robolectric.buildActivity(Activity::class.java).setup() else null
    host?.let { context.onHostResume(it.get()) }
    return context to host
}

/**
 * Key points of a synthetic swing on a 240x320 frame: the body stands still, the club (shaft end)
 * rises to the top at frame 40 and comes down to impact at frame 50; tilt leans the spine.
 */
fun swingRequest(frames: Int = 60, tilt: Int = 0, clubType: String = "Driver", direction: String = "Side") = SwingAnalysisRequest(
    clubType = clubType, direction = direction, gender = "Male", fps = 30, height = 320, width = 240, videoUrl = "${TestBackend.url}/files/${TestBackend.video().name}",
    pose = List(frames) { 3 }, videoKey = "7",
    kps = List(frames) { frame ->
        val angle = if (frame <= 40) Math.PI * frame / 40 else Math.PI * (1 - (frame - 40) / 10.0).coerceAtLeast(-0.5)
        val lean = if (frame >= 40) tilt else 0
        val body = listOf(
            120 to 40, 128 to 50, 112 to 50, 140 + lean to 80, 100 + lean to 80, 136 to 120, 104 to 120, 124 to 150, 116 to 150,
            135 to 170, 105 to 170, 138 to 230, 102 to 230, 140 to 290, 100 to 290, 136 to 296, 104 to 296, 150 to 300, 90 to 300,
            120 to 170,
        )
        val shaft = listOf(0.5, 1.0).map { r -> (120 + 80 * r * sin(angle)).toInt() to (170 + 110 * r * cos(angle)).toInt() }
        (body + shaft).flatMap { listOf(it.first, it.second) }
    },
)

/** Posts a request through the app's own network stack; returns the new analysis id. */
fun postAnalysis(request: SwingAnalysisRequest = swingRequest(), userNo: Int = 7): String = runBlocking {
    (swingAnalyzer.networkDataSource.requestSwingAnalysis("key", userNo, "en", request) as ApiSuccess).response.data.analysisId
}

fun <T : View> View.findView(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findView(type) }

inline fun <reified T : View> View.findView(): T? = findView(T::class.java)

/** How many pixels a view paints. */
fun View.paintedPixels(): Int {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }.count { it != 0 }
}

/**
 * Moves the main looper's clock on in 50 ms steps, with real time for background threads, until
 * done holds or timeoutMs has passed.
 */
fun idleMainLooperUntil(timeoutMs: Long, done: () -> Boolean) {
    for (i in 0 until timeoutMs / 50) {
        if (done()) return
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }
}

/** The native module of a package that MainApplication's React Native host lists. */
inline fun <reified P : ReactPackage> registeredModule(context: ReactApplicationContext): NativeModule =
    (app as ReactApplication).reactNativeHost.reactInstanceManager.packages.filterIsInstance<P>().single().createNativeModules(context).single()

/**
 * Calls the module as JavaScript does, from a host activity, and launches the activity it started.
 * The backend starts first, so the activity's network is built with its address.
 */
fun launchFromJavaScript(call: SwingAnalysisModule.(JavaOnlyMap) -> Unit, vararg keyValues: Any): ActivityScenario<MainSwingAnalysisActivity> {
    TestBackend.url
    val (context, host) = reactContext()
    (registeredModule<SwingAnalysisPackage>(context) as SwingAnalysisModule).call(JavaOnlyMap.of(*keyValues))
    val intent = shadowOf(host!!.get()).nextStartedActivity
    host.pause().stop()
    return ActivityScenario.launch(intent)
}

/** The info button in the row of a result title (it has no text of its own). */
fun ComposeTestRule.infoButtonBeside(title: String): SemanticsNodeInteraction {
    val bounds = onNodeWithText(title).performScrollTo().fetchSemanticsNode().boundsInRoot
    return onAllNodes(hasClickAction()).filter(SemanticsMatcher("info button beside $title") {
        it.boundsInRoot.left >= bounds.right && abs(it.boundsInRoot.center.y - bounds.center.y) < bounds.height
    }).onFirst()
}
