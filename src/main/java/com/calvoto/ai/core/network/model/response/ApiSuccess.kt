/*
 * Serializable success case of ApiResult, pairing a response value with an Int code.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
class ApiSuccess<T>(val response: T, val code: Int) : ApiResult<T>
