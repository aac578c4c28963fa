/*
 * Downloads the swing video whose URL arrives as a navigation argument, then passes the file to
 * the swing analyzer and reports progress and outcome to the screen. uiState holds the running
 * flag, the percent and the resulting id, while event carries a one-off result that the screen
 * resets with clearEvents. The flow starts from init, so it runs once per ViewModel instance. A
 * failed download, a failed analysis or a success without data all end in OnResult(null).
 */
package com.calvoto.swingailib.features.analyzing

import android.content.Context
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvoto.ai.core.analysis.SwingAnalyzer
import com.calvoto.ai.core.analysis.model.SwingAnalysisResult
import com.calvoto.swingailib.NavigationRoute.AnalyzingSwing.ANALYZING_SWING_VIDEO_URL
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.data.RequestAnalysisData
import com.calvoto.swingailib.data.User
import com.calvoto.swingailib.utils.FileHelper
import com.calvoto.swingailib.utils.serviceKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val TAG = "AnalyzingViewModel"

/**
 * appPreferences is not kept as a field; it is read only once, in init, to get the user and the
 * request data.
 */
class AnalyzingViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val savedStateHandle: SavedStateHandle,
    private val fileHelper: FileHelper,
    private val swingAnalyzer: SwingAnalyzer,
    appPreferences: AppPreferences,
) : ViewModel() {
    /**
     * Every change goes through update with copy, so progress and result callbacks each change
     * only their own fields.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()

    /**
     * StateFlow skips a value equal to the current one, so a second identical OnResult reaches the
     * screen only if clearEvents set None in between.
     */
    private val _events = MutableStateFlow<Event>(Event.None)
    val event = _events.asStateFlow()

    sealed class Event {
        data object None : Event()
        data class OnResult(val analysisId: String?) : Event()
    }

    data class UiState(
        val isAnalyzing:Boolean = false,
        val analyzingPercent:Int = 0,
        val analyzedId: String? = null,
        val errorMsg:String? = null
    )

    /**
     * The work begins at construction, so the user and request data are the values stored at that
     * moment.
     */
    init {
        Log.d(TAG, getVideoUrl())
        downloadWithAnalysis(
            appPreferences.getUser(),
            appPreferences.getRequestAnalysisData()
        )
    }

    /**
     * The argument is read again on each call; one launch calls this three times and gets the same
     * saved value each time.
     */
    private fun getVideoUrl(): String {
        return savedStateHandle.get<String>(ANALYZING_SWING_VIDEO_URL) ?: ""
    }

    private fun downloadWithAnalysis(
        user: User,
        requestAnalysisData: RequestAnalysisData
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAnalyzing = true) }
            // Suspends until the IO download returns, so the analysis request starts after it, and
            // only when it succeeded; a failed download ends like a failed analysis.
            if (!downloadVideo(getVideoUrl())) {
                _uiState.update { it.copy(isAnalyzing = false) }
                _events.value = Event.OnResult(null)
                return@launch
            }
            // The output file is found by the same URL the download used, so both calls must map
            // it to the same path.
            requestAnalysis(
                user = user, videoUrl = getVideoUrl(),
                requestAnalysisData = requestAnalysisData,
                videoFile = fileHelper.getOutPutFile(getVideoUrl())
            )
        }
    }

    private suspend fun requestAnalysis(
        user: User, videoUrl: String,
        requestAnalysisData: RequestAnalysisData,
        videoFile: File
    ) {
        Log.e(TAG, "requestAnalysis $user $videoUrl $requestAnalysisData")
        swingAnalyzer.executeSwingAnalysis(
            serviceKey = serviceKey,
            userNo = user.userNo,
            clubType = requestAnalysisData.clubType,
            gender = requestAnalysisData.gender,
            sourceFile = videoFile,
            videoKey = requestAnalysisData.videoKey,
            videoUrl = videoUrl,
            lang = user.lang,
            onProcessedFrameIndex = { progress ->
                val percent = SwingAnalyzer.convertProgressToPercent(progress)
                if(percent <= 100) {
                    // Percents above 100 are dropped, so the shown value stays within 0 to 100.
                    _uiState.update { it.copy(analyzingPercent = percent) }
                }
            }
        ) { status, response ->
            Log.e(TAG, "onSwingAnalysisResult $response")
            // The running flag is cleared before the outcome is checked, so it is cleared on
            // success and on failure alike.
            _uiState.update { it.copy(isAnalyzing = false) }
            if (response is SwingAnalysisResult.Success) {
                 // A Success with null data is treated as a failure and reports a null id.
                 response.swingAnalysisResponse.data?.let { data ->
                     val analysisId = data.analysisId
                     Log.d(TAG, "requestAnalysis: $analysisId")
                     _uiState.update { it.copy(analyzedId = analysisId) }
                     _events.value = Event.OnResult(analysisId)
                 } ?: run {
                     _events.value = Event.OnResult(null)
                 }
            } else {
                _events.value = Event.OnResult(null)
            }
        }
    }

    /**
     * Stops the running analysis; its result then arrives as AnalysisError("cancel request").
     */
    fun cancelAnalysis() = swingAnalyzer.cancelProcessing()

    fun clearEvents() {
        // tryEmit on a MutableStateFlow does not suspend and always succeeds here; it resets the
        // value to None.
        _events.tryEmit(Event.None)
    }

    /**
     * Runs the download on the IO dispatcher, off the main thread; false when it failed.
     */
    private suspend fun downloadVideo(videoUrl: String) = withContext(Dispatchers.IO) {
        Log.e(TAG, "downloadVideo start")
        fileHelper.downloadFromUrl(videoUrl).also { Log.e(TAG, "downloadVideo end") }
    }
}
