/*
 * Selects which of BodyPart's two keypoint index layouts applies.
 */
package com.calvoto.ai.core.analysis.model

enum class BodyPartType {
    WithOutShaft,
    WithShaft
}
