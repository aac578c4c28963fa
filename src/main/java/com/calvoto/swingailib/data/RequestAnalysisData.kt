/*
 * Immutable fields of one analysis request, stored as JSON by AppPreferences.
 */
package com.calvoto.swingailib.data

import java.io.Serializable

data class RequestAnalysisData(
    val videoKey: String,
    val clubType: String,
    val gender: String,
    val videoUrl: String
): Serializable
