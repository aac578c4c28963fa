/*
 * Loads one analyzed swing video and its AI lesson messages, and exposes both to the screen as a
 * single UiState flow. The init block reads the user from preferences, then starts the video
 * request and the lesson request as two concurrent child coroutines. Each request, and each
 * toggle, changes only its own fields through `update`, so results that arrive in any order merge
 * without overwriting one another. The three route arguments are read from the saved state each
 * time they are used.
 */
package com.calvoto.swingailib.features.analyzedvideo

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvoto.ai.core.data.AnalysisRepository
import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.network.model.response.NetworkError
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_CONTENT_TYPE
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_DIAGNOSE_ID
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_ID
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.data.User
import com.calvoto.swingailib.utils.AnalysisType
import com.calvoto.swingailib.utils.serviceKey
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AnalyzedVideoViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val savedStateHandle: SavedStateHandle,
    private val analysisRepository: AnalysisRepository,
) : ViewModel() {

    /**
     * Each argument is read fresh from SavedStateHandle on every access. A missing argument
     * becomes an empty string, which is still sent to the repository.
     */
    private val analysisId: String
        get() = savedStateHandle.get<String>(ANALYZED_ID) ?: ""
    private val contentType: String
        get() = savedStateHandle.get<String>(ANALYZED_CONTENT_TYPE) ?: ""
    private val diagnoseId: String
        get() = savedStateHandle.get<String>(ANALYZED_DIAGNOSE_ID) ?: ""

    /**
     * All writes go through `update`, which retries its copy until it succeeds. This keeps the two
     * loaders and the toggles from losing each other's changes.
     */
    private val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    data class UiState(
        val isDrawLineEnabled: Boolean = true,
        val isBaseLineEnabled: Boolean = false,
        val data: SwingAnalysisVideoResponse.Data? = null,
        val analysisType: AnalysisType = AnalysisType.POSTURE,
        val aiLessonMessages: List<String> = emptyList(),
        val errorMessage: String? = null,
    )

    init {
        viewModelScope.launch {
            val user = appPreferences.getUser()
            // Both requests start only after the user is loaded. They then run in parallel, and
            // either may finish first.
            launch { getAnalyzedVideoResult(user) }
            launch { getAnalyzedLesson(user) }
        }
    }

    private suspend fun getAnalyzedVideoResult(user: User) {
        when (
            val result = analysisRepository.getAnalyzedVideoResult(
                serviceKey = serviceKey,
                userNo = user.userNo,
                lang = user.lang,
                contentType = contentType,
                analysisId = analysisId,
                diagnoseId = diagnoseId
            )
        ) {
            is ApiSuccess -> {
                // `analysisType` is derived only on success. On failure it keeps the POSTURE
                // default.
                _uiState.update {
                    it.copy(
                        data = result.response.data,
                        analysisType = AnalysisType.fromContentType(contentType)
                    )
                }
            }
            is ApiError -> {
                // API errors and network failures are handled the same way: `errorMessage` is set
                // and `data` stays null.
                _uiState.update {
                    it.copy(
                        errorMessage = result.message
                    )
                }
            }
            is NetworkError -> {
                _uiState.update {
                    it.copy(
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    private suspend fun getAnalyzedLesson(user: User) {
        val result = analysisRepository.getSwingAnalysisLesson(
            serviceKey = serviceKey,
            userNo = user.userNo,
            lang = user.lang,
            contentType = contentType,
            analysisId = analysisId,
            diagnoseId = diagnoseId
        )
        // Any non-success result is dropped, and no error is shown for the lesson.
        if (result is ApiSuccess) {
            // Empty messages are removed. For example, ["", "Keep head still"] becomes ["Keep head
            // still"]. If every message is empty, the list in state stays unchanged.
            val messages = result.response.data.map { it.message }.filter { it.isNotEmpty() }
            if (messages.isNotEmpty()) {
                _uiState.update { it.copy(aiLessonMessages = messages) }
            }
        }
    }

    /**
     * Each toggle flips one overlay flag. Draw line starts on and base line starts off.
     */
    fun toggleDrawLine() = _uiState.update { it.copy(isDrawLineEnabled = !it.isDrawLineEnabled) }
    fun toggleBaseLine() = _uiState.update { it.copy(isBaseLineEnabled = !it.isBaseLineEnabled) }
}
