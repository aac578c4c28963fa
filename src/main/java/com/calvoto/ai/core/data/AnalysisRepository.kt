/*
 * Injected singleton that forwards each of its five suspend calls to NetworkDataSource unchanged
 * and returns the ApiResult it gets back, with no caching, mapping or error handling of its own.
 * Every call takes serviceKey, userNo and lang first, followed by request-specific arguments. The
 * trailing String arguments are passed by position, so their order must match the data source; the
 * compiler cannot catch two swapped Strings.
 */
package com.calvoto.ai.core.data

import com.calvoto.ai.core.network.NetworkDataSource
import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.AddMissionResponse
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.SwingAnalysisLessonResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalysisRepository @Inject constructor(
    private val networkDataSource: NetworkDataSource,
) {
    /**
     * This is the only call that sends a request body; the others pass only string arguments.
     */
    suspend fun requestSwingAnalysis(
        serviceKey: String,
        userNo : Int,
        lang: String,
        swingAnalysisRequest: SwingAnalysisRequest,
    ) : ApiResult<SwingAnalysisResponse> = networkDataSource.requestSwingAnalysis(serviceKey,userNo, lang,swingAnalysisRequest)

    suspend fun getAnalyzedDetail(
        serviceKey: String,
        userNo: Int,
        lang: String,
        analysisId : String
    ) : ApiResult<AnalyzedDetailResponse> = networkDataSource.getAnalyzedDetail(serviceKey, userNo ,lang , analysisId)
    /**
     * contentType comes before analysisId and diagnoseId here and in getSwingAnalysisLesson, while
     * getAnalyzedDetail and addMission take no contentType.
     */
    suspend fun getAnalyzedVideoResult(
        serviceKey: String,
        userNo: Int,
        lang: String,
        contentType: String,
        analysisId : String,
        diagnoseId : String
    ) : ApiResult<SwingAnalysisVideoResponse> = networkDataSource.getAnalyzedVideoResult(serviceKey,userNo,lang, contentType, analysisId, diagnoseId)
    suspend fun getSwingAnalysisLesson(
        serviceKey: String,
        userNo: Int,
        lang: String,
        contentType: String,
        analysisId: String,
        diagnoseId: String
    ): ApiResult<SwingAnalysisLessonResponse> = networkDataSource.getSwingAnalysisLesson(serviceKey, userNo, lang, contentType, analysisId, diagnoseId)

    suspend fun addMission(
        serviceKey: String,
        userNo: Int,
        lang: String,
        analysisId: String,
        diagnoseId : String
    ): ApiResult<AddMissionResponse> = networkDataSource.addMission(serviceKey, userNo, lang, analysisId, diagnoseId)
}
