/*
 * Mutable pair of an opacity value and a color string.
 */
package com.calvoto.ai.core.analysis.model

data class DrawColor(
    var alpha: Double,
    var rgb: String
)
