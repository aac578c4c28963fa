/*
 * Decodes the JSON body of an analysis detail response into nested immutable data classes with
 * kotlinx.serialization. An envelope of status fields wraps a Data payload holding scores,
 * per-posture diagnoses with Draw shapes, images and metric entries sharing the AnalyzedData
 * shape. Property names must match JSON keys, and a property without a default must be present or
 * decoding fails.
 */
package com.calvoto.ai.core.network.model.response

import com.calvoto.ai.core.draw.Draw
import kotlinx.serialization.Serializable

/**
 * Since data is non-null with no default, a body that omits it fails to decode even when success
 * is false.
 */
@Serializable
data class AnalyzedDetailResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: Data,
    val success: Boolean
) {
    /**
     * The five metric properties share AnalyzedData, and radarChart here resolves to
     * Data.RadarChart, not the one nested in BestContent.
     */
    @Serializable
    data class Data(
        val analysisId: String,
        val bestContent: BestContent,
        val images: List<Image>,
        val posture: List<Posture>,
        val postureScore: Double,
        val radarChart: RadarChart,
        val registDate: Long,
        val rhythm: AnalyzedData,
        val score: Int,
        val sequence: AnalyzedData,
        val swingPath: AnalyzedData,
        val topSpeedRange: AnalyzedData,
        val videoUrl: String,
        val xfactor: AnalyzedData
    ) {
        /**
         * Nullable fields default to null and sequence to an empty list, so absent keys decode
         * without error.
         */
        @Serializable
        data class AnalyzedData(
            val clubPathDraw: SwingAnalysisVideoResponse.Data.ClubPathDraw? = null,
            val diagnoseId: String,
            val errorId: String,
            val errorMessage: String,
            val errorName: String,
            val errorSolution: String,
            val frameDraws: List<SwingAnalysisVideoResponse.Data.FrameDraw>? = null,
            val impactSpeed: Float? = null,
            val improveSpeed: Double,
            val lagging: String? = null,
            val maxSpeed: Float? = null,
            val posture: Int,
            val result: String,
            val rhythm: Double,
            val score: Int,
            val sequence: List<String> = listOf(),
            val swingPath: String? = null,
            val tempo: Double,
            val topSpeedRange: String? = null,
            val xfactor: Float? = null
        )

        /**
         * videoUrl may be null here, unlike Data.videoUrl.
         */
        @Serializable
        data class BestContent(
            val analysisId: String,
            val headSpeed: Double,
            val isUserChoose: Boolean,
            val lagging: String,
            val posture: Int,
            val radarChart: RadarChart,
            val rhythm: Double,
            val score: Int,
            val sequence: List<String>,
            val swingPath: String,
            val user: User,
            val videoUrl: String?,
            val xfactor: Double
        ) {
            /**
             * Same fields as Data.RadarChart but a distinct type, so moving values between them
             * means copying each field.
             */
            @Serializable
            data class RadarChart(
                val posture: Int,
                val rhythm: Int,
                val sequence: Int,
                val swingPath: Int,
                val topSpeedRange: Int,
                val xfactor: Int
            )

            @Serializable
            data class User(
                val serviceId: String,
                val userId: String
            )
        }

        @Serializable
        data class Image(
            val imageUrl: String,
            val posture: Int
        )

        /**
         * draws must be a JSON list, possibly empty, never null.
         */
        @Serializable
        data class Posture(
            val diagnoseId: String,
            val draws: List<Draw>,
            val errorId: String,
            val errorMessage: String,
            val errorName: String,
            val errorSolution: String,
            val posture: Int
        )

        @Serializable
        data class RadarChart(
            val posture: Int,
            val rhythm: Int,
            val sequence: Int,
            val swingPath: Int,
            val topSpeedRange: Int,
            val xfactor: Int
        )
    }
}
