package com.calvoto.ai.core.network

import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.AddMissionResponse
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.DefaultResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisLessonResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.google.gson.JsonObject

/**
 * 네트워크 DataSource 인터페이스
 */
interface NetworkDataSource {
    /**
     * 스윙 분석 요청
     */
    suspend fun requestSwingAnalysis(
        serviceKey: String,
        userNo: Int,
        lang: String,
        swingAnalysisRequest: SwingAnalysisRequest,
    ): ApiResult<SwingAnalysisResponse>

    // 스윙 분석 교습 영상 및 텍스트 가져오기
    suspend fun getSwingAnalysisLesson(
        serviceKey: String,
        userNo: Int,
        lang: String,
        contentType: String,
        analysisId: String,
        diagnoseId: String,
    ): ApiResult<SwingAnalysisLessonResponse>

    // 저장된 스윙분석 영상 녹화본 / 텍스트 결과본 가져오기
    suspend fun getAnalyzedVideoResult(
        serviceKey: String,
        userNo: Int,
        lang: String,
        content: String,
        analysisId: String,
        diagnoseId: String,
    ): ApiResult<SwingAnalysisVideoResponse>

    // 저장된 분석 아이템 목록 가져오기
    suspend fun getAnalyzedItems(
        serviceKey: String,
        userNo: Int,
        lang: String,
        clubType: String,
        direction: String,
        page: Int,
        size: Int,
        sort: String,
    ): ApiResult<AnalyzedListResponse>

    // 저장된 분석 아이템 상세 정보 가져오기
    suspend fun getAnalyzedDetail(serviceKey: String, userNo: Int, lang: String, analysisId: String): ApiResult<AnalyzedDetailResponse>

    // 아이템 미션 추가
    suspend fun addMission(serviceKey: String, userNo: Int, lang: String, analysisId: String, diagnoseId: String): ApiResult<AddMissionResponse>

    // 분석 아이템 삭제
    suspend fun deleteAnalysisItem(serviceKey: String, userNo: Int, lang: String, analysisId: String): ApiResult<DefaultResponse<JsonObject>>

    // 스윙분석 결과 아이템 즐겨찾기 등록
    suspend fun addAnalysisItemFavorite(serviceKey: String, userNo: Int, lang: String, analysisId: String): ApiResult<DefaultResponse<String?>>

    // 스윙분석 결과 아이템 즐겨찾기 해제
    suspend fun removeAnalysisItemFavorite(serviceKey: String, userNo: Int, lang: String, analysisId: String): ApiResult<DefaultResponse<String?>>
}
