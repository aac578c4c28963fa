/*
 * Sealed result of a swing analysis: Success wraps the response, and each of the three error kinds
 * holds a message and a code that defaults to -1.
 */
package com.calvoto.ai.core.analysis.model

import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse

sealed class SwingAnalysisResult {
    data class Success(val swingAnalysisResponse: SwingAnalysisResponse) : SwingAnalysisResult()
    data class NetworkError(val message: String, val code: Int = -1) : SwingAnalysisResult()
    data class ApiError(val message: String, val code: Int = -1) : SwingAnalysisResult()
    data class AnalysisError(val message: String, val code: Int = -1) : SwingAnalysisResult()
}
