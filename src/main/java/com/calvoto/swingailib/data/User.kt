/*
 * Language code and user number, stored as JSON by AppPreferences.
 */
package com.calvoto.swingailib.data

import java.io.Serializable

data class User(
    val lang: String,
    val userNo: Int
): Serializable
