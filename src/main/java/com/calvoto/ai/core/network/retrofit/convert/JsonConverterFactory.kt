/*
 * Sends each Retrofit body conversion to one of two converter factories, chosen per service method
 * by pick from that method's annotations. Requests and responses follow the same rule, so both
 * bodies of one method use the same library.
 */
package com.calvoto.ai.core.network.retrofit.convert

import java.lang.reflect.Type
import javax.inject.Inject
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Service methods marked with @SerializableData go through kotlinx.serialization, every other one
 * through Gson.
 */
class JsonConverterFactory @Inject constructor(
    private val gsonConverterFactory: GsonConverterFactory,
    private val kotlinSerializationConverterFactory: Converter.Factory,
) : Converter.Factory() {

    /**
     * One SerializableData among any other annotations is enough. With none, including an empty
     * array, Gson is used.
     */
    private fun pick(methodAnnotations: Array<out Annotation>): Converter.Factory =
        if (methodAnnotations.any { it is SerializableData }) kotlinSerializationConverterFactory else gsonConverterFactory

    /**
     * Retrofit passes the service method's annotations here, so a response is decoded by the same
     * library that encoded the request.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = pick(annotations).responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        pick(methodAnnotations).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
