/*
 * Lets a type report its index under a chosen BodyPartType layout.
 */
package com.calvoto.ai.core.analysis.model

interface BodyPartTypePosition {
    fun getPosition(type: BodyPartType): Int
}
