package com.calvoto.ai.core.network.model.response

/**
 * 공통 베이스 리스폰스
 * @param T 실제 데이터 타입
 */
sealed class BaseResponse<out T> {
    abstract val apiCode: String
    abstract val code: String
    abstract val codeMessage: String
    abstract val success: Boolean
    /**
     * data may be null whatever success holds, so reading it needs a null check.
     */
    abstract val data: T?
}
