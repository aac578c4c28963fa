/*
 * Fetches one analysis detail by the id stored in saved navigation state and exposes the outcome
 * as a single UI state flow. The init block checks the id, then calls the repository with the
 * saved user's number and language plus the service key. The result replaces Loading with either
 * Success or Error.
 */
package com.calvoto.swingailib.features.analyzedresult

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvoto.ai.core.data.AnalysisRepository
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.network.model.response.NetworkError
import com.calvoto.swingailib.NavigationRoute.AnalyzedResult.ANALYZED_ID
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.data.User
import com.calvoto.swingailib.utils.serviceKey
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "AnalyzedResultViewModel"

@HiltViewModel
class AnalyzedResultViewModel @Inject constructor(
	private val appPreferences: AppPreferences,
	private val savedStateHandle: SavedStateHandle,
	private val analysisRepository: AnalysisRepository
) : ViewModel() {

	/**
	 * Stays Loading until the single request launched from init completes, or finds no id.
	 */
	private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
	/**
	 * Read-only view of the state, so only this class can change it.
	 */
	val uiState: StateFlow<UiState> = _uiState.asStateFlow()

	sealed interface UiState {
		data object Loading : UiState

		data class Success(val data: AnalyzedDetailResponse.Data): UiState

		// The message text starts with the failure kind, such as "ApiError -- " followed by the
		// server message.
		data class Error(val message: String) : UiState
	}

	init {
		// Each call to getAnalyzedId reads the handle again, so this log and the later checks see
		// the same stored value.
		Log.d(TAG, getAnalyzedId())
		viewModelScope.launch {
			// A missing or empty id skips the request and shows an Error.
			if(getAnalyzedId().isEmpty()) {
				_uiState.update { UiState.Error("analysisId is empty") }
				return@launch
			}

			// The user is read from preferences only after the id check passes.
			getAnalyzedDetail(
				user = appPreferences.getUser(),
				analysisId = getAnalyzedId()
			)
		}
	}

	private fun getAnalyzedId(): String {
		// A missing ANALYZED_ID entry reads as an empty string, never null.
		return savedStateHandle[ANALYZED_ID] ?: ""
	}

	private suspend fun getAnalyzedDetail(user: User, analysisId: String) {
		Log.d(TAG, "getAnalyzedDetail: $user - $analysisId")
		val result = analysisRepository.getAnalyzedDetail(
			serviceKey = serviceKey,
			userNo = user.userNo,
			lang = user.lang,
			analysisId = analysisId
		)
		if (result is ApiSuccess) {
			// The update returns Unit, so the elvis branch runs only when the success response has
			// null data.
			result.response.data?.let { data ->
				_uiState.update { UiState.Success(data) }
			}?: _uiState.update { UiState.Error("Data is null") }
		} else if (result is ApiError) {
			_uiState.update { UiState.Error("ApiError -- ${result.message}") }
		} else if (result is NetworkError) {
			_uiState.update { UiState.Error("NetworkError -- ${result.message}") }
		}
	}
}
