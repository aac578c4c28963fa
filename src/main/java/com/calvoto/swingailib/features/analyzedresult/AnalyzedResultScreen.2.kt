package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calvoto.swingailib.R
import com.calvoto.swingailib.theme.backgroundGray
import com.calvoto.swingailib.utils.AnalysisType
import com.calvoto.swingailib.utils.toSequenceIcon

// State accessors used by AnalyzedResultContent.
private fun readIntState(state: MutableState<Int>): Int = state.value

/**
 * Setting a MutableState triggers recomposition of composables that read it.
 */
private fun writeIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readAnalysisTypeState(state: MutableState<AnalysisType>): AnalysisType = state.value

// Shows the first three entries of the sequence as icons joined by arrows.
@Composable
fun KinematicSequenceIcons(sequence: List<String>, alpha: Float) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // sequence needs at least three entries, or indexing throws IndexOutOfBoundsException;
        // later entries are never drawn. Background comes before size and padding, so the gray box
        // fills the whole 24dp while the icon sits in the inner 16dp.
        Image(
            modifier = Modifier
                .background(color = backgroundGray, shape = RoundedCornerShape(4.dp))
                .size(24.dp)
                .padding(4.dp),
            painter = painterResource(sequence[0].toSequenceIcon()),
            contentDescription = null,
            alpha = alpha
        )
        // 2dp gaps on both sides of each arrow keep the three boxes evenly spaced.
        Spacer(modifier = Modifier.width(2.dp))
        // Arrows take no alpha, so they stay fully opaque when the sequence icons are faded.
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(2.dp))
        Image(
            modifier = Modifier
                .background(color = backgroundGray, shape = RoundedCornerShape(4.dp))
                .size(24.dp)
                .padding(4.dp),
            painter = painterResource(sequence[1].toSequenceIcon()),
            contentDescription = null,
            alpha = alpha
        )
        Spacer(modifier = Modifier.width(2.dp))
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(2.dp))
        Image(
            modifier = Modifier
                .background(color = backgroundGray, shape = RoundedCornerShape(4.dp))
                .size(24.dp)
                .padding(4.dp),
            painter = painterResource(sequence[2].toSequenceIcon()),
            contentDescription = null,
            alpha = alpha
        )
    }
}
