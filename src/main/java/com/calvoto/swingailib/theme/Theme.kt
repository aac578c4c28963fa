/*
 * Shared colour values for the swing analysis screens, and a light Material theme with blue as its
 * primary colour on white.
 */
package com.calvoto.swingailib.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val blue = Color(0xFF1E78FF)
val textTitleColor = Color(0xFF111111)
val textBodyColor = Color(0xFF222222)
val textSubColor = Color(0xFF6B6B76)
val dividerColor = Color(0xFFF1F1F4)
val backgroundGray = Color(0xFFF3F3F6)
val Gray30 = Color(0xFFD9D9DE)
val TabBgSelected = Color(0xFF1E1E24)
val TabBgUnselected = Color(0xFFF1F1F4)
val TabTextSelected = Color.White
val TabTextUnselected = Color(0xFF6B6B76)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only primary, background and surface are set; every other role keeps the light scheme's
    // default.
    MaterialTheme(
        colorScheme = lightColorScheme(primary = blue, background = Color.White, surface = Color.White),
        content = content
    )
}
