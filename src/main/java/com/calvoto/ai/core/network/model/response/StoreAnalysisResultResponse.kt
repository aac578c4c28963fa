/*
 * Serializable envelope with the same fields as BaseResponse but not extending it; data is a
 * non-null String.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreAnalysisResultResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: String,
    val success: Boolean
)
