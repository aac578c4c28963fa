/*
 * Small Compose and resource helpers: one maps a body segment name to its sequence icon, the other
 * makes a Modifier clickable with no ripple.
 */
package com.calvoto.swingailib.utils

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.calvoto.swingailib.R

@DrawableRes
fun String.toSequenceIcon(): Int {
    // Matching is exact and case-sensitive. For example, "torso" or an empty string falls through
    // to the hand icon.
    return when {
        this == "Torso" -> { R.drawable.ic_upper_body }
        this == "Pelvis" -> { R.drawable.ic_lower_body }
        else -> { R.drawable.ic_hand }
    }
}

/**
 * composed lets remember keep one interaction source per call site across recompositions. A null
 * indication removes the press feedback.
 */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    val mutableInteractionSource = remember {
        MutableInteractionSource()
    }
    clickable(interactionSource = mutableInteractionSource, indication = null) {
        onClick()
    }
}
