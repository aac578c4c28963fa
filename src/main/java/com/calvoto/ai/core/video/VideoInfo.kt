/*
 * Runs FFprobe synchronously on a file to read the duration in seconds and the average frame rate
 * of its video stream. Both methods block the calling thread and return 0 when the probe fails, so
 * callers must treat 0 as unknown. VideoTrim uses the duration and VideoToFrameExtractor uses the
 * frame rate.
 */
package com.calvoto.ai.core.video

import android.util.Log
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import kotlin.math.roundToInt

object VideoInfo {
    val TAG = this::class.java.name

    fun getStreamDuration(file: File): Float {
        val session =
            FFprobeKit.execute("-v error -select_streams v:0 -show_entries stream=duration -of default=noprint_wrappers=1:nokey=1 ${file.path}")

        if (ReturnCode.isSuccess(session.returnCode)) {
            Log.d(TAG, "session output = ${session.output}")
            val output = session.output
            Log.e(TAG, "getStreamDuration output $output")
            // The options print only the bare value with no key or section wrappers, for example
            // 10.500000, so the whole output parses directly as seconds.
            val durationSecond = output.toFloat()
            Log.e(TAG, "getStreamDuration ${durationSecond * 1000}")
            return durationSecond
        } else {
            Log.d(TAG, "Command failed. Please check output for the details.")
        }
        return 0.0f
    }

    fun getFps(sourceFile: File): Double {
        val session =
            FFprobeKit.execute("-v error -select_streams v -of default=noprint_wrappers=1:nokey=1 -show_entries stream=avg_frame_rate ${sourceFile.path}")
        if (ReturnCode.isSuccess(session.returnCode)) {
            val output = session.output
            Log.e(TAG, "getFps $output")
            // avg_frame_rate is a ratio such as 30000/1001. Dividing gives 29.97002, and rounding
            // to two decimals yields 29.97. Any parse or index failure falls back to 0.0.
            val array = output.split("/")
            return try {
                val fps = array[0].toFloat() / array[1].toFloat()
                val round = ((fps * 100.0).roundToInt() / 100.0)
                Log.e(TAG, "fps $round")
                round
            } catch (e: Exception) {
                0.0
            }
        } else {
            Log.d(TAG, "Command failed. Please check output for the details.")
            return 0.0
        }
    }
}
