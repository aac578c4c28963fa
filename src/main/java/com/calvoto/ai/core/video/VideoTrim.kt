/*
 * Cuts the last trimDuration seconds of a video into a new file with FFmpeg. getOutputFile
 * prepares the DCIM/trim folder under app external storage and deletes any existing file with the
 * chosen name. executeTrim then probes the duration through VideoInfo and runs the cut
 * synchronously, optionally deleting the source when the cut succeeds.
 */
package com.calvoto.ai.core.video

import android.content.Context
import android.os.Environment
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File

object VideoTrim {
    private val TAG = this::class.java.name

    // 영상 마지막 4초를 Trim (초 단위)
    val trimDuration = 4

    /**
     * Returns the trim folder itself, creating it if needed; getOutputFile builds and creates the
     * same folder on its own.
     */
    fun getOutputPath(context: Context): File =
        File(
            context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            "trim"
        )
            .apply {
                if (!this.exists()) {
                    this.mkdirs()
                }
            }

    fun getOutputFile(context: Context, fileName: String?): File {
        val folder = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            "trim"
        )
            .apply {
                if (!this.exists()) {
                    this.mkdirs()
                }
            }
        Log.e(TAG, "dir exist ${folder.exists()}")
        // A null name falls back to origin_trim.mp4, and deleting any earlier file with that name
        // leaves executeTrim a fresh target path.
        val name = fileName ?: "origin_trim.mp4"
        val outputFile = File(folder, name)
            .apply {
                if (this.exists()) {
                    this.delete()
                }
            }
        return outputFile
    }

    /**
     * Keeps the last trimDuration seconds: a 10.5 s stream gives -ss 6.5 -to 10.5. The clip is
     * re-encoded to H.264 at 30 fps, 1 Mbit/s video, stereo audio. The original is deleted only
     * when the trim succeeded.
     */
    fun executeTrim(
        inputFile: File,
        outputFile: File,
        deleteOrigin: Boolean,
        lensFacing: String = "B"
    ) {
        val streamDuration = VideoInfo.getStreamDuration(inputFile)
        val endSeconds = streamDuration.toString()
        Log.e(TAG, "endSeconds $endSeconds")
        // Clips shorter than 4 seconds give a negative start; a failed probe returns duration 0,
        // which yields -ss -4.0 -to 0.0.
        val startSeconds = (streamDuration - trimDuration)
        Log.e(TAG, "startSeconds $startSeconds")
        val command =
            "-i ${inputFile.path} -ss $startSeconds -to $endSeconds -c:v libx264 -r 30 -ac 2 -b:v 1M ${outputFile.path}"
        val session = FFmpegKit.execute(command)
        Log.e("executeTrim", "return Code = ${session.returnCode}")
        Log.e(TAG, "ouput size = ${outputFile.length()}")

        if (deleteOrigin && ReturnCode.isSuccess(session.returnCode)) {
            inputFile.delete()
        }
    }
}
