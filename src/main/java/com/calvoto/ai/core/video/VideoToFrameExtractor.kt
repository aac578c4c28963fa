/*
 * Extracts every frame of an MP4 into numbered JPEGs with FFmpeg, then returns a sorted subset
 * thinned to roughly 30 fps. extractorFrame prepares a per-video folder from getOutputPath, runs
 * the command built by extractFrameCommand synchronously, and passes the folder to getFileArray,
 * which samples by the ratio of the video's frame rate to 30. The two extractFrame overloads only
 * time that work: one returns the array and the other passes it to a callback with
 * PROCESS_VIDEO_COMPLETE. getFrameFileArray re-reads an earlier extraction without running FFmpeg.
 */
package com.calvoto.ai.core.video

import android.content.Context
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import kotlin.math.roundToInt

object VideoToFrameExtractor {
    private val TAG = this::class.java.name

    fun extractFrame(
        context: Context,
        sourceFile: File,
        onVideoProcessCallback: ((VideoProcessState, File, Array<File>) -> Unit)
    ) {
        val start = SystemClock.elapsedRealtimeNanos()
        val array = extractorFrame(context, sourceFile)
        val elapsedTime = SystemClock.elapsedRealtimeNanos() - start
        Log.i(TAG, String.format("extractFrame took %.2f ms", elapsedTime * 1.0f / 1000000))
        onVideoProcessCallback.invoke(
            VideoProcessState.PROCESS_VIDEO_COMPLETE,
            sourceFile,
            array
        )
    }

    fun extractFrame(
        context: Context,
        sourceFile: File,
    ): Array<File> {
        val start = SystemClock.elapsedRealtimeNanos()
        val array = extractorFrame(context, sourceFile)
        val elapsedTime = SystemClock.elapsedRealtimeNanos() - start
        Log.i(TAG, String.format("extractFrame took %.2f ms", elapsedTime * 1.0f / 1000000))
        return array
    }

    fun extractorFrame(context: Context, sourceFile: File): Array<File> {
        val source = sourceFile.path
        val outputPath = getOutputPath(context, sourceFile)
        val folder = File(outputPath)
        // Stale frames must be cleared because getFileArray lists everything in the folder.
        // getOutputPath has normally created the folder already, so this branch empties it and
        // recreates it.
        if (folder.exists()) {
            folder.deleteRecursively()
            folder.mkdir()
        }

        val startTime = System.currentTimeMillis()
        val command = extractFrameCommand(source, outputPath)
        Log.e(TAG, "command = $command")
        val session = FFmpegKit.execute(command)
        Log.e(TAG, "return Code = ${session.returnCode}")
        if (ReturnCode.isSuccess(session.returnCode)) {
            Log.e(TAG, "command = $command")
            val endTime = System.currentTimeMillis()
            val elapsedTime = endTime - startTime
            Log.e(TAG, "EndTime $elapsedTime")
            return getFileArray(folder, sourceFile)
        }
        // A failed FFmpeg run yields an empty array rather than an exception.
        return emptyArray<File>()
    }

    fun getOutputPath(context: Context, sourceFile: File): String {
        val sourcePath = sourceFile.name
        // Only .mp4 is stripped, so clip.mp4 maps to DCIM/frame/clip/ under the app's external
        // files directory, while other extensions stay in the folder name.
        val fileName = sourcePath.replace(".mp4","")
        val folder = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            "frame/${fileName}"
        ).apply {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
        Log.e(TAG, "getOutputPath ${folder.path}")
        return "${folder.path}/"
    }

    fun getFileArray(outputDir: File, sourceFile: File): Array<File> {
        val allFiles = (outputDir.listFiles() ?: emptyArray<File>())
        // The zero-padded %03d names keep lexical order equal to frame order for up to 999 frames.
        allFiles.sort()
        // 30fps 기준으로 프레임을 솎아내는 간격 (0 이면 나눗셈 오류가 나므로 최소 1)
        val ratio = (VideoInfo.getFps(sourceFile) / 30).roundToInt().coerceAtLeast(1)
        Log.e(TAG, "ratio $ratio")
        Log.e(TAG, "allFiles = ${allFiles.size}")
        val result = mutableListOf<File>()
        allFiles.forEachIndexed { index, file ->
            if (index % ratio == 0) {
                result.add(file)
            }
        }
        return result.toTypedArray()
    }

    fun getFrameFileArray(context: Context, sourceFile: File): Array<File> {
        val outputPath = getOutputPath(context, sourceFile)
        val outputDir = File(outputPath)
        return getFileArray(outputDir, sourceFile)
    }

    fun extractFrameCommand(sourcePath: String, outputPath: String): String {
        // The text between the last slash and .mp4 becomes the frame prefix; a path without .mp4
        // makes lastIndexOf return -1, and substring throws.
        val fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.lastIndexOf(".mp4"))

        // 모든 프레임을 jpg 로 추출하는 ffmpeg 명령
        return buildString {
            // For /x/clip.mp4 this builds -i /x/clip.mp4 -vf scale=w=iw:h=ih/sar -q 0 followed by
            // the output path and clip%03d.jpg, which divides the height by the sample aspect
            // ratio.
            append("-i ")
                .append("$sourcePath -vf scale=w=iw:h=ih/sar ")
                .append("-q 0 ")
                .append("$outputPath$fileName%03d.jpg")
        }
    }
}
