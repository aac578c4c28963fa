/*
 * A kotlinx-serializable envelope of status codes, message and success flag around one nested Data
 * record.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
class AddMissionResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: Data,
    val success: Boolean
) {
    /**
     * No property has a default or is nullable, so decoding fails if the JSON omits any field or
     * sends null.
     */
    @Serializable
    data class Data(
        val achieved: Boolean,
        val analysisId: String,
        val diagnoseId: String,
        val id: String,
        val isActive: Boolean,
        val memberId: String,
        val missionCount: Int,
        val posture: Int,
        val registDate: Long,
        val slot: Int,
        val successCount: Int
    )
}
