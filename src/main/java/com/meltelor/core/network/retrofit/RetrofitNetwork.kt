/*
 * Implements NetworkDataSource over the swing analysis HTTP API with Retrofit. Each public method
 * forwards its arguments, reordered where needed, to the matching method of a private Retrofit
 * interface, which sends serviceKey, userNo and lang as headers on every request.
 * NetworkResponseAdapterFactory wraps each outcome in an ApiResult, and JsonConverterFactory
 * converts the bodies. The OkHttp client is built only at the first request, from the injected
 * call factory plus the logging interceptor.
 */
package com.meltelor.core.network.retrofit

import com.calvoto.ai.core.network.NetworkDataSource
import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.AddMissionResponse
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.DefaultResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisLessonResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.calvoto.ai.core.network.retrofit.adapter.NetworkResponseAdapter
import com.calvoto.ai.core.network.retrofit.convert.JsonConverterFactory
import com.calvoto.ai.core.network.retrofit.convert.SerializableData
import com.calvoto.ggdr.BuildConfig
import com.google.gson.JsonObject
import com.meltelor.core.network.retrofit.interceptor.HeaderInterceptor
import dagger.Lazy
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The API's base URL: BuildConfig.API_DOMAIN, unless the system property named here points it
 * elsewhere (a local server for runs and tests).
 */
const val API_DOMAIN_PROPERTY = "swing.api.domain"

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing that path.
 */
private interface RetrofitNetworkApi {
    /**
     * SerializableData sends this method's bodies through kotlinx.serialization.
     */
    @SerializableData
    @POST("swing/analyses")
    suspend fun requestSwingAnalysis(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Body request: SwingAnalysisRequest,
    ): ApiResult<SwingAnalysisResponse>

    /**
     * With analysisId "a1", contentType "video" and diagnoseId "d2", the request goes to
     * swing/analyses/a1/lesson?contentType=video&diagnoseId=d2.
     */
    @SerializableData
    @GET("swing/analyses/{analysisId}/lesson")
    suspend fun getSwingAnalysisLesson(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String, @Query("contentType") contentType: String, @Query("diagnoseId") diagnoseId: String,
    ): ApiResult<SwingAnalysisLessonResponse>

    @SerializableData
    @GET("swing/analyses/{analysisId}/video")
    suspend fun getAnalyzedVideoResult(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String, @Query("contentType") contentType: String, @Query("diagnoseId") diagnoseId: String,
    ): ApiResult<SwingAnalysisVideoResponse>

    /**
     * page, size and sort are passed to the server as given. clubType and direction filter the
     * list on the server.
     */
    @SerializableData
    @GET("swing/analyses")
    suspend fun getAnalyzedItems(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Query("clubType") clubType: String, @Query("direction") direction: String,
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") sort: String,
    ): ApiResult<AnalyzedListResponse>

    @SerializableData
    @GET("swing/analyses/{analysisId}")
    suspend fun getAnalyzedDetail(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String,
    ): ApiResult<AnalyzedDetailResponse>

    /**
     * diagnoseId is sent as a query parameter, and the request has no body.
     */
    @SerializableData
    @POST("swing/analyses/{analysisId}/missions")
    suspend fun addMission(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String, @Query("diagnoseId") diagnoseId: String,
    ): ApiResult<AddMissionResponse>

    /**
     * This method and the two favourite methods below have no SerializableData, so Gson reads
     * their DefaultResponse bodies. Gson can build the JsonObject payload used here.
     */
    @DELETE("swing/analyses/{analysisId}")
    suspend fun deleteAnalysisItem(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String,
    ): ApiResult<DefaultResponse<JsonObject>>

    @POST("swing/analyses/{analysisId}/favorite")
    suspend fun addAnalysisItemFavorite(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String,
    ): ApiResult<DefaultResponse<String?>>

    @DELETE("swing/analyses/{analysisId}/favorite")
    suspend fun removeAnalysisItemFavorite(
        @Header("serviceKey") serviceKey: String, @Header("userNo") userNo: Int, @Header("lang") lang: String,
        @Path("analysisId") analysisId: String,
    ): ApiResult<DefaultResponse<String?>>
}

/**
 * Hands a service method returning ApiResult<T> to NetworkResponseAdapter, so its call never throws.
 */
private object NetworkResponseAdapterFactory : CallAdapter.Factory() {
    /**
     * A suspend method's return type reaches Retrofit as Call<ApiResult<T>>. This unwraps both
     * layers and hands T's type to the adapter. Any other shape returns null so that Retrofit
     * tries its next factory; for example, Call<String> is declined at the first check.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != retrofit2.Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        // A raw ApiResult with no type argument is declined too, since there would be no body type
        // to decode.
        if (getRawType(resultType) != ApiResult::class.java || resultType !is ParameterizedType) return null
        // Any is a compile-time placeholder; the body type actually used is the one passed in.
        return NetworkResponseAdapter<Any>(getParameterUpperBound(0, resultType))
    }
}

@Singleton
class RetrofitNetwork @Inject constructor(
    networkJson: Json,
    jsonConverterFactory: JsonConverterFactory,
    loggingInterceptor: HttpLoggingInterceptor,
    headerInterceptor: HeaderInterceptor,
    okhttpCallFactory: Lazy<Call.Factory>,
) : NetworkDataSource {

    /** The shared client (with the header interceptor) is built on the first call, then logs too. */
    private val callFactory by lazy {
        (okhttpCallFactory.get() as OkHttpClient).newBuilder().addInterceptor(loggingInterceptor).build()
    }

    /**
     * Built when RetrofitNetwork is constructed. The callFactory lambda reads the lazy client only
     * when a request is made, so building this instance does not create the client.
     */
    private val networkApi = Retrofit.Builder()
        .baseUrl((System.getProperty(API_DOMAIN_PROPERTY) ?: BuildConfig.API_DOMAIN).trimEnd('/') + "/")
        .callFactory { callFactory.newCall(it) }
        .addCallAdapterFactory(NetworkResponseAdapterFactory)
        .addConverterFactory(jsonConverterFactory)
        .build()
        .create(RetrofitNetworkApi::class.java)

    override suspend fun requestSwingAnalysis(
        serviceKey: String, userNo: Int, lang: String, swingAnalysisRequest: SwingAnalysisRequest,
    ) = networkApi.requestSwingAnalysis(serviceKey, userNo, lang, swingAnalysisRequest)

    /**
     * contentType comes before analysisId in this signature but after it in the API method. The
     * arguments are passed by position, so this order must be kept when either signature changes.
     */
    override suspend fun getSwingAnalysisLesson(
        serviceKey: String, userNo: Int, lang: String, contentType: String, analysisId: String, diagnoseId: String,
    ) = networkApi.getSwingAnalysisLesson(serviceKey, userNo, lang, analysisId, contentType, diagnoseId)

    /**
     * The public parameter content is sent as the contentType query parameter, with the same
     * reordering as the lesson call.
     */
    override suspend fun getAnalyzedVideoResult(
        serviceKey: String, userNo: Int, lang: String, content: String, analysisId: String, diagnoseId: String,
    ) = networkApi.getAnalyzedVideoResult(serviceKey, userNo, lang, analysisId, content, diagnoseId)

    /**
     * Passed straight through in the same order as the API method's parameters.
     */
    override suspend fun getAnalyzedItems(
        serviceKey: String, userNo: Int, lang: String, clubType: String, direction: String, page: Int, size: Int, sort: String,
    ) = networkApi.getAnalyzedItems(serviceKey, userNo, lang, clubType, direction, page, size, sort)

    override suspend fun getAnalyzedDetail(serviceKey: String, userNo: Int, lang: String, analysisId: String) =
        networkApi.getAnalyzedDetail(serviceKey, userNo, lang, analysisId)

    override suspend fun addMission(serviceKey: String, userNo: Int, lang: String, analysisId: String, diagnoseId: String) =
        networkApi.addMission(serviceKey, userNo, lang, analysisId, diagnoseId)

    override suspend fun deleteAnalysisItem(serviceKey: String, userNo: Int, lang: String, analysisId: String) =
        networkApi.deleteAnalysisItem(serviceKey, userNo, lang, analysisId)

    override suspend fun addAnalysisItemFavorite(serviceKey: String, userNo: Int, lang: String, analysisId: String) =
        networkApi.addAnalysisItemFavorite(serviceKey, userNo, lang, analysisId)

    override suspend fun removeAnalysisItemFavorite(serviceKey: String, userNo: Int, lang: String, analysisId: String) =
        networkApi.removeAnalysisItemFavorite(serviceKey, userNo, lang, analysisId)
}
