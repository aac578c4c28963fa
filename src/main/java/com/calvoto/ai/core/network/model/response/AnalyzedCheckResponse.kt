/*
 * Models a kotlinx-serialized response carrying status codes, a success flag and nested analysis
 * and user details.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
data class AnalyzedCheckResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: Data,
    val success: Boolean
) {
    /**
     * Fields lack defaults, so decoding fails when any key is absent.
     */
    @Serializable
    data class Data(
        val analysisId: String,
        val user: User,
        val isFinish: Boolean
    ) {
        @Serializable
        data class User(
            val serviceId: String,
            val userId: String
        )
    }
}
