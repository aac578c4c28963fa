/*
 * Shared Compose building blocks for screens: a centred loading spinner, a centred error message,
 * a top bar with a back button over a divider, a small "Beta" label, and a bulleted description
 * line. The pieces hold no state and do not call one another, except that Description draws Dot as
 * its bullet. Colours come from the theme package, plus a few fixed literals in BetaTag.
 */
package com.calvoto.swingailib.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvoto.swingailib.components.icon.Back
import com.calvoto.swingailib.theme.blue
import com.calvoto.swingailib.theme.dividerColor
import com.calvoto.swingailib.theme.textBodyColor
import com.calvoto.swingailib.theme.textTitleColor

@Composable
fun FullScreenLoading(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first and fillMaxSize is added after it, so the spinner is
    // centred in all the space the parent allows.
    Box(
        modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = blue)
    }
}

@Composable
fun AppError(modifier: Modifier = Modifier, errorMessage: String) {
    // The message is centred both in the box and, through TextAlign.Center, within each of its own
    // lines when it wraps.
    Box(
        modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        Text(errorMessage, textAlign = TextAlign.Center)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlobalTopBar(
    title: String,
    onBack: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Column stacks the bar and the divider, so the divider always draws as a line
        // directly under the bar. Tapping the icon only calls onBack.
        TopAppBar(
            title = { Text(text = title, fontWeight = FontWeight.W700, fontSize = 18.sp) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                   Back()
                }
            },
        )
        Divider(color = dividerColor)
    }
}

@Composable
fun BetaTag(isTextBlack: Boolean = true){
    // The clip comes before background so the fill gets rounded corners, and the padding comes
    // after it so the padding is filled too. isTextBlack picks a light grey fill with
    // body-coloured text, or translucent white with pale grey text.
    Box(modifier = Modifier
        .clip(RoundedCornerShape(4.dp))
        .background(if (isTextBlack) Color(0xFFE6E6E6)  else  Color.White.copy(alpha = 0.3F))
        .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ){
        Text("Beta", color = if (isTextBlack) textBodyColor else  Color(0xFFCDCDD9), fontSize= 12.sp)
    }
}

@Composable
fun Description(description: String){
    Row(verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start) {
        // The Row aligns children to the top, so the 8dp offset moves the 6dp dot down beside the
        // text's first line.
        Dot(Modifier.offset(y=8.dp))
        Spacer(Modifier.width(8.dp))
        Text(description)
    }
}
@Composable
fun Dot(modifier: Modifier = Modifier){
    // Passing the shape to background fills only the circle, with no clip needed.
    Box(modifier= modifier
        .size(6.dp)
        .background(
            color = textTitleColor,
            shape = CircleShape
        ))
}
