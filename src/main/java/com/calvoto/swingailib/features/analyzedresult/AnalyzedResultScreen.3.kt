package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.swingailib.theme.dividerColor
import com.calvoto.swingailib.utils.AnalysisType

/**
 * Shows the posture selector above the image and error solution for the currently selected
 * posture.
 */
@Composable
fun PostureRow(
	modifier: Modifier = Modifier,
	analyzedDetailResponseData: AnalyzedDetailResponse.Data,
	currentPostureIndex: Int = 0,
	onSelectedPosture: (Int) -> Unit = {},
	onImageClicked: (String) -> Unit = {},
	onShowBottomSheetInfo: () -> Unit,
	
	) {
	val posture = analyzedDetailResponseData.posture
	val images = analyzedDetailResponseData.images
	
	// `animateContentSize` comes first in the chain, so size changes animate when a different
	// posture's text is shown.
	Box(
		modifier = modifier
			.animateContentSize()
			.fillMaxWidth()
			.background(
				color = Color.White
			),
	) {
		Column(
			modifier = Modifier.fillMaxWidth(),
		) {
			Spacer(modifier = Modifier.height(12.dp))
			PostureSelectRow(
				postureList = posture,
				i = currentPostureIndex,
				function = onSelectedPosture
			)
			Spacer(modifier = Modifier.height(12.dp))
			Divider(color = dividerColor)
			Spacer(modifier = Modifier.height(16.dp))
			// The image comes from `posture` values, which count from 1: `posture = 3` reads
			// `images[2]`. `currentPostureIndex` must be a valid index into `posture`, and
			// `images` must hold an entry for each posture number. Otherwise this throws an index
			// exception.
			AnalyzedImageRow(
				modifier = Modifier.padding(
					horizontal = 16.dp
				),
				imageUrl = images[posture[currentPostureIndex].posture - 1].imageUrl,
				title = stringResource(AnalysisType.POSTURE.titleRes),
				value = analyzedDetailResponseData.postureScore.toInt().toString(),
				errorSolution = analyzedDetailResponseData.posture[currentPostureIndex].errorSolution,
				onImageClicked = {
					onImageClicked(posture[currentPostureIndex].diagnoseId)
				},
				onShowBottomSheetInfo = onShowBottomSheetInfo
			)
			Spacer(modifier = Modifier.height(16.dp))
		}
	}
}

@Composable
fun AnalyzedItemRow(
	analyzedData: AnalyzedDetailResponse.Data.AnalyzedData,
	images: List<AnalyzedDetailResponse.Data.Image>,
	title: String = "",
	value: String = "",
	valueComposable: (@Composable () -> Unit)? = null,
	valueUnit: String = "",
	onImageClicked: (String) -> Unit = {},
	onShowBottomSheetInfo: () -> Unit,
) {
	
	// Like `PostureRow`, this reads the image at `analyzedData.posture - 1`, so posture 1 maps to
	// `images[0]`. A posture of 0, or one beyond `images.size`, throws.
	AnalyzedImageRow(
		modifier = Modifier.padding(
			horizontal = 16.dp,
			vertical = 12.dp
		),
		imageUrl = images[analyzedData.posture - 1].imageUrl,
		title = title,
		value = value,
		valueUnit = valueUnit,
		errorSolution = analyzedData.errorSolution,
		onImageClicked = { onImageClicked(analyzedData.diagnoseId) },
		onShowBottomSheetInfo = onShowBottomSheetInfo,
		valueComposable = valueComposable
	)
}
