/*
 * Represents a failed ApiResult carrying a message and an integer code.
 */
package com.calvoto.ai.core.network.model.response

class ApiError<T>(
    val message: String,
    val code: Int
) : ApiResult<T>
