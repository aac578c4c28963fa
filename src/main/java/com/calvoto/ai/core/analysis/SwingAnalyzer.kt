/*
 * Runs on-device pose detection over the frames of a swing video, sends the collected key points
 * to a server for analysis and reports the outcome through a callback. executeSwingAnalysis first
 * gets the frame image files, then analysisFrames launches a job on an IO scope that decodes each
 * frame, runs GolfnetDetector on it and gathers persons and poses. The job then flattens the key
 * points into coordinate lists, builds a SwingAnalysisRequest and awaits the repository call. The
 * job, the result callback and the progress callback are fields of a singleton, so each new
 * analysis replaces those of the previous one, and cancelProcessing only reaches the latest job.
 */
package com.calvoto.ai.core.analysis

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import com.calvoto.ai.core.analysis.detector.GolfnetDetector
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.analysis.model.SwingAnalysisResult
import com.calvoto.ai.core.data.AnalysisRepository
import com.calvoto.ai.core.network.NetworkDataSource
import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.network.model.response.NetworkError
import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse
import com.calvoto.ai.core.video.VideoToFrameExtractor
import com.calvoto.ai.core.video.VideoTrim
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class SwingAnalyzer @Inject constructor(
    @ApplicationContext val context: Context,
    val networkDataSource: NetworkDataSource,
    val analysisRepository: AnalysisRepository,
) {
    /**
     * Field-injected, so it must be set before analysisFrames runs; reading an unset lateinit
     * property throws.
     */
    @Inject
    lateinit var golfNetDetector: GolfnetDetector

    internal val TAG = javaClass.name

    /**
     * Jobs launched here run on IO threads and are not tied to the caller's coroutine, so they
     * outlive executeSwingAnalysis.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private var processingJob: Job? = null
    /**
     * A no-op until analysisFrames stores the caller's callback; onCancelResult reports through
     * whatever is stored here.
     */
    private var onSwingAnalysisResult: ((Boolean, SwingAnalysisResult) -> Unit) = { _, _ -> }
    internal var onProcessedFrameIndex: ((frame: Int) -> Unit) = { _ -> }

    /**
     * Cancellation is cooperative: the running job notices it only at its isActive checks, then
     * reports a cancel result itself.
     */
    fun cancelProcessing(isResult: Boolean = false) {
        processingJob?.cancel()
    }

    /**
     * Frame extraction runs in the caller's context, then the analysis is launched and this
     * returns at once; the outcome arrives later through resultCallback.
     */
    suspend fun executeSwingAnalysis(
        serviceKey: String,
        userNo: Int,
        clubType: String,
        gender: String,
        sourceFile: File,
        videoKey: String,
        videoUrl: String,
        lang: String,
        onProcessedFrameIndex: ((frame: Int) -> Unit) = { _ -> },
        resultCallback: ((Boolean, SwingAnalysisResult) -> Unit)
    ) {
        // Stored in the field because the launched loop calls the field, not a parameter, to
        // report each processed frame index.
        this.onProcessedFrameIndex = onProcessedFrameIndex
        analysisFrames(
            serviceKey = serviceKey,
            userNo = userNo,
            lang = lang,
            clubType = clubType,
            gender = gender,
            extractFrameFromFile(sourceFile),
            sourceFile = sourceFile,
            videoKey = videoKey,
            videoUrl = videoUrl,
            resultCallback = resultCallback
        )
    }

    private suspend fun analysisFrames(
        serviceKey: String,
        userNo: Int,
        lang: String,
        clubType: String = "Driver",
        gender: String = "Male",
        frameFiles: Array<File>,
        sourceFile: File,
        videoKey: String,
        videoUrl: String,
        resultCallback: (Boolean, SwingAnalysisResult) -> Unit,
        deleteTrimFiles: Boolean = false
    ) {
        onSwingAnalysisResult = resultCallback

        processingJob = coroutineScope.launch {
            var firstRecognition: Recognition? = null
            val aiPersonList: MutableList<AIPerson> = mutableListOf()
            val poses = mutableListOf<Int>()
            var keyPointLen = 0
            var bitmapWidth = 0
            var bitmapHeight = 0
            for (index in frameFiles.indices) {
                if (!isActive) {
                    Log.e(TAG, "analysisFrames isActive Not")
                    onCancelResult()
                    return@launch
                }

                val bitmap = BitmapFactory.decodeFile(frameFiles[index].path)
                bitmapWidth = bitmap.width
                bitmapHeight = bitmap.height
                val detectedPerson = golfNetDetector.processDetect(bitmap)

                // Each key point's position is replaced in place, so the recognition below and the
                // flattening loop read the converted coordinates.
                detectedPerson.keyPoints.forEach { keyPoint ->
                    keyPoint.position = keyPoint.position.convertPositionProjectionToBitmap(
                        keyPoint.position,
                        bitmap
                    )
                }
                val recognition = detectedPerson.convertPersonToRecognition()
                // A single frame without a person ends the whole analysis and no request is sent;
                // only this error is delivered on the main thread.
                if (recognition.id == "Error") {
                    withContext(Dispatchers.Main) {
                        resultCallback(
                            false,
                            SwingAnalysisResult.AnalysisError("not find person")
                        )
                    }
                    return@launch
                }
                // The first frame decides the swing direction and the key point count
                if (firstRecognition == null) {
                    keyPointLen = detectedPerson.keyPoints.size
                    firstRecognition = recognition
                }

                aiPersonList.add(detectedPerson)
                poses.add(detectedPerson.pose)
                onProcessedFrameIndex(index)
            }
            // Only the first frame's recognition decides; a null addressObject or a non-front one
            // gives "Side".
            val orientation =
                if (firstRecognition?.addressObject?.isFront == true) "Front" else "Side"
            Log.e(TAG, "Swing Direction $orientation")
            // Rows hold x and y interleaved; for example, 17 key points give a row of 34 ints: x0,
            // y0, x1, y1 and so on.
            val keyPoints = Array(aiPersonList.size) { IntArray(keyPointLen * 2) }

            val validKeyPoint: MutableList<List<Int>> = mutableListOf()
            for (index in aiPersonList.indices) {
                if (!isActive) {
                    onCancelResult()
                    return@launch
                }
                val person = aiPersonList[index]
                // Holds the same interleaved x, y values as the matching row; one list per frame
                // becomes the request's kps.
                val validKeypoints = mutableListOf<Int>()
                person.keyPoints.indices.forEach { k ->
                    keyPoints[index][k * 2] = person.keyPoints[k].position.x
                    keyPoints[index][(k * 2) + 1] = person.keyPoints[k].position.y

                    validKeypoints.add(person.keyPoints[k].position.x)
                    validKeypoints.add(person.keyPoints[k].position.y)
                }
                validKeyPoint.add(validKeypoints)
            }

            Log.e(TAG, "onAnalysisResultListener.onResult " + isActive)
            // A last check so that a cancel made during flattening still stops the job before the
            // network request.
            if (!isActive) {
                onCancelResult()
                return@launch
            }

            // Width and height come from the last decoded frame, and the frame rate is fixed at
            // 30.
            val swingAnalysisRequest = SwingAnalysisRequest(
                clubType = clubType,
                direction = orientation,
                gender = gender,
                fps = 30,
                height = bitmapHeight,
                kps = validKeyPoint,
                pose = poses,
                width = bitmapWidth,
                videoUrl = videoUrl,
                videoKey = videoKey
            )
            val result = requestAnalysisToServer(serviceKey, userNo, lang, swingAnalysisRequest)
            // Every shown path passes false as the first argument; unlike the person error, these
            // callbacks run on the IO thread.
            when (result) {
                is ApiSuccess -> {
                    resultCallback(
                        false,
                        SwingAnalysisResult.Success(result.response)
                    )
                }

                is ApiError -> {
                    resultCallback(
                        false,
                        SwingAnalysisResult.ApiError(result.message, result.code)
                    )
                }

                is NetworkError -> {
                    resultCallback(
                        false,
                        SwingAnalysisResult.NetworkError(result.message)
                    )
                }
            }
        }
    }

    /**
     * Passes the request straight to the repository and returns its ApiResult unchanged; the
     * caller maps it to a SwingAnalysisResult.
     */
    internal suspend fun requestAnalysisToServer(
        serviceKey: String,
        userNo: Int,
        lang: String,
        swingAnalysisRequest: SwingAnalysisRequest
    ): ApiResult<SwingAnalysisResponse> {
        Log.e(TAG, "requestAnalysisToServer")
        return analysisRepository.requestSwingAnalysis(
            serviceKey,
            userNo,
            lang,
            swingAnalysisRequest
        )
    }

    private fun extractFrameFromFile(sourceFile: File): Array<File> {
        Log.e(TAG, "video file ${sourceFile.path}")
        val outputDirectory = File(VideoToFrameExtractor.getOutputPath(context, sourceFile))
        // An existing frame directory is deleted with its contents and recreated empty before
        // getFileArray looks for frames in it.
        if (outputDirectory.exists()) {
            outputDirectory.deleteRecursively()
            outputDirectory.mkdir()
        }

        var results = VideoToFrameExtractor.getFileArray(outputDirectory, sourceFile)
        // When no frames are found, they are extracted from the file of the same name under
        // VideoTrim's output path, not from sourceFile itself.
        if (results.isEmpty()) {
            val sourceVideo = File(VideoTrim.getOutputPath(context), sourceFile.name)
            Log.e(TAG, "not exist Frame $sourceVideo")
            results = VideoToFrameExtractor.extractorFrame(context, sourceVideo)
        }
        return results
    }

    companion object {
        fun convertProgressToPercent(progress: Int): Int {
            // Scales progress against 119 and truncates: 59 gives 59 / 119 * 100 = 49.58, so 49,
            // and 119 gives 100.
            return ((progress.toFloat() / 119f) * 100f).toInt()
        }
    }

    /**
     * Runs on the thread of whoever calls it, which for the job's cancel checks is an IO thread.
     */
    internal fun onCancelResult() {
        onSwingAnalysisResult(
            false,
            SwingAnalysisResult.AnalysisError("cancel request")
        )
    }
}
