package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvoto.swingailib.theme.TabBgSelected
import com.calvoto.swingailib.theme.TabBgUnselected
import com.calvoto.swingailib.theme.TabTextSelected
import com.calvoto.swingailib.theme.TabTextUnselected

@Composable
fun PostureSelectItem(
    modifier: Modifier = Modifier,
    name: String = "",
    onClick: (LayoutCoordinates) -> Unit = {},
    selected: Boolean = true,
) {
    // Last known placement of this item; passed to onClick once it has been laid out.
    val coordinates = remember {
        mutableStateOf<LayoutCoordinates?>(null)
    }
    val shape = RoundedCornerShape(20.dp)
    // Clip comes before background and clickable so the fill and ripple follow the rounded shape.
    // Padding comes last so the padded area stays clickable.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .clip(shape = shape)
            .background(if (selected) TabBgSelected else TabBgUnselected)
            .onGloballyPositioned {
                // This is reassigned on every layout pass, so onClick gets the item's latest
                // position after scrolling or resizing.
                coordinates.value = it
            }
            .clickable {
                // A click that arrives before the first layout finds null here, so onClick is
                // skipped.
                coordinates.value?.let(onClick)
            }
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(
            text = name,
            color = if (selected) TabTextSelected else TabTextUnselected,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.W700 else FontWeight.W400,
        )
    }
}
