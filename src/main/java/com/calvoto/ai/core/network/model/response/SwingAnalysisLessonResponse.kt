/*
 * Models a serialized reply for kotlinx.serialization: an envelope with status fields wraps a list
 * of Data entries, and each entry nests Draw and Drill lists.
 */
package com.calvoto.ai.core.network.model.response

import com.calvoto.ai.core.draw.Draw
import kotlinx.serialization.Serializable

/**
 * Only code and codeMessage lack defaults, so decoding fails without them; other absent fields
 * become empty or false.
 */
@Serializable
data class SwingAnalysisLessonResponse(
    val apiCode: String = "",
    val code: String,
    val codeMessage: String,
    val data: List<Data> = emptyList(),
    val success: Boolean = false,
) {
    /**
     * boxes holds nested integer lists whose inner length is not checked here.
     */
    @Serializable
    data class Data(
        val boxes: List<List<Int>> = emptyList(),
        val causeAction: String = "",
        val diagnoseId: String = "",
        val draws: List<Draw> = emptyList(),
        val drills: List<Drill> = emptyList(),
        val isActiveMission: Boolean = false,
        val message: String = "",
        val missionName: String = "",
        val posture: Int = 0,
        val postureImageUrl: String = "",
        val postureName: String = "",
        val proDiagnoseImageUrl: String = "",
    ) {
        /**
         * isFavorite is decoded as text, not as a Boolean.
         */
        @Serializable
        data class Drill(
            val category: String = "",
            val direction: String = "",
            val drillId: String = "",
            val drillType: String = "",
            val imageUrl: String = "",
            val isFavorite: String = "",
            val name: String = "",
            val videoUrl: String = ""
        )
    }
}
