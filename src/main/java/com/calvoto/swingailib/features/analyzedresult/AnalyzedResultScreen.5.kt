package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse

// Horizontally scrolling row of postures that scrolls a selected item into view
// when it lies partly outside the visible area.
@Composable
fun PostureSelectRow(
    modifier: Modifier = Modifier,
    postureList: List<AnalyzedDetailResponse.Data.Posture>,
    currentPostureIndex: Int = 0,
    onSelected: (Int) -> Unit = {},
) {
    val scrollState = rememberScrollState()
    var scrollPosition by remember {
        mutableStateOf(0)
    }
    // Copies the scroll offset into state so the item callbacks can compute an absolute target.
    LaunchedEffect(scrollState.value) {
        scrollPosition = scrollState.value
    }
    var scrollMoveAmount by remember {
        mutableStateOf(0)
    }
    var isScrollTo by remember {
        mutableStateOf(false)
    }

    // Keyed on the flag, so clearing it afterwards lets the next selection trigger a new scroll.
    // The relaunch on false does nothing.
    LaunchedEffect(isScrollTo) {
        if (isScrollTo) {
            scrollState.animateScrollTo(scrollMoveAmount)
            isScrollTo = false
            scrollMoveAmount = 0
        }
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Leading inset lives inside the scrolled content, so it scrolls along with the items.
        Spacer(modifier = Modifier.width(12.dp))

        postureList.forEachIndexed { index, item ->
            PostureSelectItem(
                modifier = Modifier.padding(horizontal = 4.dp),
                errorName = item.errorName,
                onPositioned = { layoutCoordinates ->
                    layoutCoordinates?.let { coordinate ->
                        val parentWidth = (coordinate.parentLayoutCoordinates?.boundsInWindow()?.width ?: 0f).toInt()
                        val parentLeft = (coordinate.parentLayoutCoordinates?.boundsInWindow()?.left ?: 0f).toInt()

                        val compLeft = coordinate.positionInRoot().x
                        val compRight = compLeft + coordinate.size.width

                        if (parentWidth < compRight) { // 넘어감
                            // The item's right edge passes the parent's width, so the target
                            // offset moves right by the overflow. With parentLeft 0, parentWidth
                            // 1000, compRight 1100 and scrollPosition 200, the row scrolls to 300.
                            scrollMoveAmount = (compRight - parentWidth).toInt() + scrollPosition - parentLeft
                            isScrollTo = true
                        } else if (parentLeft > compLeft) {
                            // The item starts left of the parent, so the negative difference moves
                            // the offset back. With parentLeft 0, compLeft -50 and scrollPosition
                            // 200, the target is 150.
                            scrollMoveAmount = scrollPosition + (compLeft - parentLeft).toInt()
                            isScrollTo = true
                        }
                    }

                    onSelected(index)
                },
                selected = currentPostureIndex == index,
            )
        }

        Spacer(modifier = Modifier.width(12.dp))
    }
}
