/*
 * Retrofit CallAdapter that reports successType as the body type to deserialize and wraps each
 * Call<T> in NetworkResponseCall, so callers receive ApiResult<T> instead of raw responses.
 */
package com.calvoto.ai.core.network.retrofit.adapter

import com.calvoto.ai.core.network.model.response.ApiResult
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * Retrofit 의 Call 객체를 customizing 하는 클래스.
 */
internal class NetworkResponseAdapter<T : Any>(
    private val successType: Type
) : CallAdapter<T, Call<ApiResult<T>>> {

    override fun responseType(): Type = successType

    override fun adapt(call: Call<T>): Call<ApiResult<T>> = NetworkResponseCall(call)
}
