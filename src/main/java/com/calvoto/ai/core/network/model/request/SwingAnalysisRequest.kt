package com.calvoto.ai.core.network.model.request

import kotlinx.serialization.Serializable

// 골프스윙 모션 분석 요청
@Serializable
data class SwingAnalysisRequest(
    val clubType: String,
    val direction: String = "F",
    val gender: String = "Male",
    val fps: Int,
    val height: Int,
    val kps: List<List<Int>>,
    val pose: List<Int>,
    val width: Int,
    val videoUrl: String,
    val videoKey: String = ""
)
