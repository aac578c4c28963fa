/*
 * Holds the kotlinx-serialization shape of a swing analysis reply: status fields and a nested
 * analysis ID.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
data class SwingAnalysisResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: Data,
    val success: Boolean,
) {
    /**
     * No defaults are given, so decoding throws if data or its analysisId is missing.
     */
    @Serializable
    data class Data(
        val analysisId: String,
    )
}
