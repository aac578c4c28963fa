/*
 * Wraps a Retrofit Call<T> so every asynchronous outcome reaches the caller as a successful
 * Response carrying an ApiResult. A 2xx with a body becomes ApiSuccess, while an empty 2xx body or
 * a non-2xx status becomes ApiError. NetworkError is produced when the delegate itself fails.
 * Cancellation, cloning, request and timeout are forwarded to the delegate, so the wrapper holds
 * no state of its own, and only enqueue is supported.
 */
package com.calvoto.ai.core.network.retrofit.adapter

import com.calvoto.ai.core.network.model.response.ApiError
import com.calvoto.ai.core.network.model.response.ApiResult
import com.calvoto.ai.core.network.model.response.ApiSuccess
import com.calvoto.ai.core.network.model.response.NetworkError
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Retrofit 의 NetworkResponseAdapter 를 customizing 하기 위한 클래스.
 *
 * delegate 로 Retrofit 의 Call 객체를 사용하여
 * 규격에 맞게 응답 클래스를 만든다.
 *
 * @param T 응답이 성공했을 때 Body 에서 사용할 타입이다.
 * @property delegate Retrofit 의 Call 객체.
 */
internal class NetworkResponseCall<T : Any>(
    private val delegate: Call<T>
) : Call<ApiResult<T>> {

    /**
     * The caller's onFailure is never invoked; transport errors are folded into the success
     * channel, so callers must inspect the ApiResult subtype rather than rely on Retrofit's
     * failure path.
     */
    override fun enqueue(callback: Callback<ApiResult<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                val code = response.code()
                val error = response.errorBody()

                // 성공 응답 분기 처리
                if (response.isSuccessful) {
                    // A 2xx with no body, such as a 204, is reported as an ApiError that carries
                    // the HTTP status message and code.
                    if (body != null) {
                        val successBody = ApiSuccess(response = body, code = code)
                        callback.onResponse(
                            this@NetworkResponseCall,
                            Response.success(successBody)
                        )
                    } else {
                        // body 가 null 인 경우에는 에러 처리
                        val errorMessage = response.message()
                        callback.onResponse(
                            this@NetworkResponseCall,
                            Response.success(ApiError<T>(errorMessage, code))
                        )
                    }
                }
                // 실패 응답 분기 처리
                else {
                    val errorMessage = response.message()
                    // A blank status message is replaced by UNKNOWN_ERROR so the ApiError always
                    // has text, and the HTTP status code is kept either way.
                    val errorBody = if (errorMessage.isNotBlank()) ApiError(
                        message = errorMessage,
                        code = code
                    ) else ApiError<T>(message = "UNKNOWN_ERROR", code = code)

                    callback.onResponse(this@NetworkResponseCall, Response.success(errorBody))
                }
            }

            override fun onFailure(call: Call<T>, throwable: Throwable) {
                // Both branches build the same NetworkError shape and differ only in the fallback
                // text used when the throwable has no message; IOException covers connectivity and
                // timeout failures.
                val networkError = if (throwable is IOException) {
                    NetworkError<T>(throwable.message ?: "io exception occurred", throwable)
                } else {
                    NetworkError<T>(
                        message = throwable.message ?: "unknown exception occurred",
                        throwable = throwable
                    )
                }

                callback.onResponse(this@NetworkResponseCall, Response.success(networkError))
            }
        })
    }

    override fun isExecuted(): Boolean = delegate.isExecuted

    /**
     * Cloning clones the delegate, which gives a fresh, unexecuted call that can be enqueued
     * again.
     */
    override fun clone(): NetworkResponseCall<T> = NetworkResponseCall(delegate.clone())

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun cancel() = delegate.cancel()

    /**
     * Synchronous execution throws, so this wrapper works only with callers that go through
     * enqueue.
     */
    override fun execute(): Response<ApiResult<T>> {
        throw UnsupportedOperationException("NetworkResponseCall doesn't support execute")
    }

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
