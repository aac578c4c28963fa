/*
 * Draws a back arrow in the title colour. It has no click handler, so the caller must make it
 * clickable.
 */
package com.calvoto.swingailib.components.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.calvoto.swingailib.theme.textTitleColor

/** The top bar's back arrow. */
@Composable
fun Back() {
    // AutoMirrored flips the arrow in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textTitleColor)
}
