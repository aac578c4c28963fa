/*
 * Declares kotlinx.serialization models for a swing analysis video reply. A status envelope wraps
 * one Data payload, which nests per-frame draw lists and a club path with speed info. Error
 * describes a separate failure shape whose cause holds draws for one frame. No logic runs here:
 * decoding fills these classes field by field, and any field without a default must be present in
 * the input.
 */
package com.calvoto.ai.core.network.model.response

import com.calvoto.ai.core.draw.Draw
import kotlinx.serialization.Serializable

/**
 * None of these fields has a default, so a reply missing any of them, data included, fails to
 * decode rather than giving a partial object.
 */
@Serializable
data class SwingAnalysisVideoResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: Data,
    val success: Boolean,
) {
    /**
     * Fields with defaults may be absent from the input; sizes and frame bounds then read 0, so an
     * omitted videoWidth looks the same as a real 0. boxes, causeAction, diagnoseId, posture,
     * tempo and videoUrl are required.
     */
    @Serializable
    data class Data(
        val arch: Int = 0,
        val backswingTime: Float? = null,
        val boxes: List<List<Int>>,
        val causeAction: String,
        val clubPathDraw: ClubPathDraw? = null,
        val diagnoseId: String,
        val downswingTime: Float? = null,
        val draws: List<Draw>? = null,
        val frameDraws: List<FrameDraw>? = null,
        val frameEnd: Int = 0,
        val frameStart: Int = 0,
        val guideLineDraws: List<Draw>? = null,
        val impactSpeed: Float? = null,
        val kps: List<List<Int>> = emptyList(),
        val lagging: String? = null,
        val maxSpeed: Float? = null,
        val posture: Int,
        val proDiagnoseVideoUrl: String? = null,
        val rhythm: Float? = null,
        val sequence: List<String>? = null,
        val swingPath: String? = null,
        val tempo: Float,
        val videoUrl: String,
        val xfactor: Float? = null,
        val videoWidth: Int = 0,
        val videoHeight: Int = 0,
    ) {
        /**
         * Because draws defaults to an empty list, an entry carrying only frameIndex still
         * decodes.
         */
        @Serializable
        data class FrameDraw(
            val frameIndex: Int,
            val draws: List<Draw> = emptyList(),
        )

        @Serializable
        data class ClubPathDraw(
            val clubSpeedInfo: ClubSpeedInfo,
            val pathFrames: List<PathFrame>,
        ) {
            @Serializable
            data class ClubSpeedInfo(
                val maxColor: String,
                val maxSpeed: Double,
                val maxSpeedIndex: List<Int>,
                val thickness: Int,
            )

            @Serializable
            data class PathFrame(
                val color: String,
                val thickness: Int,
                val xyClubhead: List<Int>,
            )
        }
    }

    /**
     * Error is decoded on its own rather than as a field of the envelope, and both it and its
     * Cause carry a diagnoseId.
     */
    @Serializable
    data class Error(
        val cause: Cause,
        val diagnoseId: String,
    ) {
        @Serializable
        data class Cause(
            val diagnoseId: String,
            val draws: List<Draw>,
            val frameIndex: Int,
        )
    }
}
