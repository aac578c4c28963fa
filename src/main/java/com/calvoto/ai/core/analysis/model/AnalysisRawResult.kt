package com.calvoto.ai.core.analysis.model

import java.io.File

/**
 * Every field has a default, so an empty result can be built without arguments.
 */
data class AnalysisRawResult(
    var poseList: List<AIPerson> = listOf(),
    // 키포인트의 인덱스 리스트
    var poseIndexList: List<Int> = listOf(),

    // 프레임 파일 리스트
    val frameFiles: List<File> = listOf(),
    // 키포인트 리스트
    val kps: List<List<Int>> = emptyList(),
    val sourceFile: File = File("")
)
