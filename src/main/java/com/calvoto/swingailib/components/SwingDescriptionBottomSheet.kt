/*
 * Shows an analysis type's help in a modal bottom sheet: a bold title, two description paragraphs
 * and a full-width illustration, all read from resource IDs on the AnalysisType. Dismissing the
 * sheet only calls onDismiss; the caller must take the sheet out of composition for it to stay
 * closed.
 */
package com.calvoto.swingailib.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvoto.swingailib.theme.textTitleColor
import com.calvoto.swingailib.utils.AnalysisType

/** The description of one analysis type: its title, both descriptions and its image. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwingDescriptionBottomSheet(analysisType: AnalysisType, onDismiss: () -> Unit) {
    // Swiping the sheet down or tapping outside it calls onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                stringResource(analysisType.titleRes),
                color = textTitleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.W700
            )
            // Spacing runs 12 below the title, 4 between the paragraphs and 16 before the image.
            Spacer(Modifier.height(12.dp))
            Description(stringResource(analysisType.descriptionRes1))
            Spacer(Modifier.height(4.dp))
            Description(stringResource(analysisType.descriptionRes2))
            Spacer(Modifier.height(16.dp))
            // FillWidth scales the image to the column's width and keeps its aspect ratio, so its
            // height follows the image. contentDescription is null, so screen readers skip the
            // image.
            Image(
                painterResource(analysisType.imageRes),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // Leaves room below the image at the bottom of the sheet.
            Spacer(Modifier.height(24.dp))
        }
    }
}
