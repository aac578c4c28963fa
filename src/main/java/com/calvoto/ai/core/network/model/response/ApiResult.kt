/*
 * Serializable sealed result type; covariant T lets an ApiResult of a subtype stand as an
 * ApiResult of its supertype.
 */
package com.calvoto.ai.core.network.model.response

import kotlinx.serialization.Serializable

@Serializable
sealed interface ApiResult<out T>
