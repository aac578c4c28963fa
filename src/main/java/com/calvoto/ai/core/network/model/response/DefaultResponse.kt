package com.calvoto.ai.core.network.model.response

/**
 * 기본 구현체
 */
data class DefaultResponse<T>(
    override val apiCode: String,
    override val code: String,
    override val codeMessage: String,
    override val success: Boolean,
    override val data: T?
) : BaseResponse<T>()
