package com.calvoto.ai.core.network.model.response

/**
 * The request never got an answer (no connection, timeout, unreadable body). Like ApiError, it
 * holds no T value.
 */
class NetworkError<T>(
    val message: String,
    val throwable: Throwable
) : ApiResult<T>
