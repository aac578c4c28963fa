/*
 * Tests the native modules handed to React Native and the WeChat entry activity: unlocking
 * rotation, running FFmpeg through a promise, and passing on the WeChat callback intent. The
 * modules are taken from their packages' registration with a react context, whose host activity,
 * when present, can be inspected after a call.
 */
package com.calvoto.ggdr

import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calvoto.ggdr.ffmpeg.FFmpegKitReactNativeModule
import com.calvoto.ggdr.ffmpeg.FFmpegKitReactNativePackage
import com.calvoto.ggdr.wxapi.WXEntryActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.theweflex.react.WeChatModule
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Jobs 4 to 6: the native modules and the WeChat callback. */
@RunWith(AndroidJUnit4::class)
class ModuleJobsTest {
    @Test
    fun unlockRotation() {
        // host is nullable and read through get(); withActivity defaults to an attached activity
        // here.
        val (context, host) = reactContext()
        // Landscape is set first so that the reset to unspecified is visible.
        host!!.get().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val module = registeredModule<LockRotationPackage>(context) as LockRotationModule
        module.unlock()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.get().requestedOrientation)
        // with no activity the call does nothing
        (registeredModule<LockRotationPackage>(reactContext(withActivity = false).first) as LockRotationModule).unlock()
    }

    @Test
    fun runFfmpegFromJavaScript() {
        // The module is taken from its package so that the registration itself is covered.
        val module = registeredModule<FFmpegKitReactNativePackage>(reactContext().first) as FFmpegKitReactNativeModule
        val image = File(app.cacheDir, "red.png")
        val latch = CountDownLatch(1)
        var writtenWhenResolved = false
        // Resolve records whether the PNG already had bytes when the promise resolved, so the file
        // must be written before resolving.
        val resolve = Callback { writtenWhenResolved = image.length() > 0; latch.countDown() }
        // The lavfi input makes one 16x16 red frame; reject also counts down, so a failure ends
        // the wait and fails on the assertion below.
        module.ffmpegSessionExecute(
            JavaOnlyArray.of("-f", "lavfi", "-i", "color=c=red:s=16x16:d=1", "-frames:v", "1", image.path),
            PromiseImpl(resolve, Callback { latch.countDown() }),
        )
        // The call is asynchronous; the latch waits up to 30 seconds for either callback.
        assertTrue(latch.await(30, TimeUnit.SECONDS))
        assertTrue(writtenWhenResolved)
    }

    @Test
    fun weChatCallback() {
        // Command type 1 is the extra that identifies this intent as a WeChat callback.
        val intent = Intent(app, WXEntryActivity::class.java).putExtra("_wxapi_command_type", 1)
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // The activity finishes itself during setup, without any user input.
        assertTrue(activity.isFinishing)
        // The very same intent object is handed to WeChatModule, not a copy.
        assertSame(activity.intent, WeChatModule.lastIntent)
    }
}
