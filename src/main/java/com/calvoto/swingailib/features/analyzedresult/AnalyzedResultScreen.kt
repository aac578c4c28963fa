package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.swingailib.components.SwingDescriptionBottomSheet
import com.calvoto.swingailib.theme.dividerColor
import com.calvoto.swingailib.utils.AnalysisType

// The AnalyzedResultContent screen lays out the analysis sections, their diagnose and info actions,
// and shows the description bottom sheet for the selected analysis type.
@Composable
fun AnalyzedResultContent(
    modifier: Modifier = Modifier,
    data: AnalyzedDetailResponse.Data,
    movePlayer: (String, String) -> Unit,
) {
    val scrollState = rememberScrollState()
    // Kept here so the selected posture survives recomposition, but plain remember loses it on
    // configuration change.
    var currentPostureIndex by remember { mutableStateOf(0) }
    // Null means no description sheet is shown; any info button sets a type to open it, and
    // dismissing resets it to null.
    var bottomInfoType by remember { mutableStateOf<AnalysisType?>(null) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
    ) {
        SwingSummaryAnalysis(getDateTime(data.registDate), data.score, data.radarChart)
        Divider(thickness = 8.dp, color = dividerColor)

        PostureRow(
            data = data,
            currentIndex = currentPostureIndex,
            onIndexChange = { currentPostureIndex = it },
            onClickDiagnose = { diagnoseId -> movePlayer(AnalysisType.POSTURE.getContentType(), diagnoseId) },
            onClickInfo = { bottomInfoType = AnalysisType.POSTURE }
        )
        Divider(thickness = 8.dp, color = dividerColor)

        // Rhythm is shown as a ratio to one, e.g. a value of 3 reads "3:1".
        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.RHYTHM.titleRes),
            result = "${data.rhythm.rhythm}:1",
            leftData = data.rhythm,
            rightData = data.images,
            onClickDiagnose = { diagnoseId -> movePlayer(AnalysisType.RHYTHM.getContentType(), diagnoseId) },
            onClickInfo = { bottomInfoType = AnalysisType.RHYTHM })
        Divider(thickness = 8.dp, color = dividerColor)

        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.KINEMATIC_SEQUENCE.titleRes),
            result = data.sequence.result,
            leftData = data.sequence,
            rightData = data.images,
            customRowInfoContent = {
                if (data.sequence.sequence.size >= 3) {
                    // Icons are drawn only for three or more sequence entries; a shorter list
                    // leaves the custom info slot empty. The faded second row (alpha 0.4) sits
                    // below the full-opacity row.
                    Column {
                        KinematicSequenceIcons(data.sequence.sequence, alpha = 1f)
                        Spacer(Modifier.height(4.dp))
                        KinematicSequenceIcons(data.sequence.sequence, alpha = 0.4f)
                    }
                }
            },
            onClickDiagnose = { diagnoseId ->
                movePlayer(
                    AnalysisType.KINEMATIC_SEQUENCE.getContentType(),
                    diagnoseId
                )
            },
            onClickInfo = { bottomInfoType = AnalysisType.KINEMATIC_SEQUENCE })
        Divider(thickness = 8.dp, color = dividerColor)

        // Lagging takes this slot whenever it is non-empty; only a null or empty value falls back
        // to the swing path title and result. The diagnose action always opens SWING_PATH content
        // either way, while the info sheet follows the chosen type.
        val isSwingPath = data.swingPath.lagging.isNullOrEmpty()
        val type = if (isSwingPath) AnalysisType.SWING_PATH else AnalysisType.LAGGING
        AnalyzedItemRow(
            title = stringResource(id = type.titleRes),
            result = if (isSwingPath) data.swingPath.result else data.swingPath.lagging.toString(),
            leftData = data.swingPath,
            rightData = data.images,
            onClickDiagnose = { diagnoseId ->
                movePlayer(
                    AnalysisType.SWING_PATH.getContentType(),
                    diagnoseId
                )
            },
            onClickInfo = { bottomInfoType = type })
        Divider(thickness = 8.dp, color = dividerColor)

        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.CLUBHEAD_SPEED.titleRes),
            result = data.topSpeedRange.impactSpeed.toString(),
            leftData = data.topSpeedRange,
            rightData = data.images,
            rightSideUnit = "mph",
            onClickDiagnose = { diagnoseId ->
                movePlayer(
                    AnalysisType.CLUBHEAD_SPEED.getContentType(),
                    diagnoseId
                )
            },
            onClickInfo = { bottomInfoType = AnalysisType.CLUBHEAD_SPEED })
    }

    // Placed outside the scrolling Column so the sheet is not part of the scrolled content.
    bottomInfoType?.let {
        SwingDescriptionBottomSheet(
            analysisType = it,
            onDismiss = { bottomInfoType = null }
        )
    }
}
