/*
 * Renders the result screen for one analyzed swing. A navigation route hosts AnalyzedResultScreen,
 * which collects the view model's UI state and, on success, passes the data to
 * AnalyzedResultContent. That content stacks a score summary with a radar chart, a selectable
 * posture section and one row per further analysis type, and every row is built on
 * AnalyzedImageRow. AnalyzedResultContent holds the selection state (the current posture index and
 * the analysis type whose info sheet is open) and passes it down as plain values, while taps from
 * the children come back up as callbacks. Image taps send a content type and a diagnose id to
 * movePlayer, and info taps set the type that opens the bottom sheet.
 */
package com.calvoto.swingailib.features.analyzedresult

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.swingailib.NavigationRoute.AnalyzedResult.ANALYZED_ID
import com.calvoto.swingailib.NavigationRoute.AnalyzedResult.ANALYZED_RESULT_ROUTE
import com.calvoto.swingailib.R
import com.calvoto.swingailib.components.AppError
import com.calvoto.swingailib.components.BetaTag
import com.calvoto.swingailib.components.FullScreenLoading
import com.calvoto.swingailib.components.GlobalTopBar
import com.calvoto.swingailib.components.SwingDescriptionBottomSheet
import com.calvoto.swingailib.theme.Gray30
import com.calvoto.swingailib.theme.TabBgSelected
import com.calvoto.swingailib.theme.TabBgUnselected
import com.calvoto.swingailib.theme.TabTextSelected
import com.calvoto.swingailib.theme.TabTextUnselected
import com.calvoto.swingailib.theme.backgroundGray
import com.calvoto.swingailib.theme.blue
import com.calvoto.swingailib.theme.dividerColor
import com.calvoto.swingailib.theme.textBodyColor
import com.calvoto.swingailib.theme.textSubColor
import com.calvoto.swingailib.utils.AnalysisType
import com.calvoto.swingailib.utils.timeFormat
import com.calvoto.swingailib.utils.toSequenceIcon
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The AnalyzedResultContent screen lays out the analysis sections, their diagnose and info actions,
// and shows the description bottom sheet for the selected analysis type.
@Composable
fun AnalyzedResultContent(
    modifier: Modifier = Modifier,
    data: AnalyzedDetailResponse.Data,
    movePlayer: (String, String) -> Unit,
) {
    // Scroll state for the whole vertical column of sections. It is remembered so the scroll
    // position survives recomposition.
    val scrollState = rememberScrollState()
    // Index into data.posture of the posture that is shown. It starts at 0, so the posture list
    // needs at least one entry, or the lookups in PostureRow throw.
    var currentPostureIndex by remember { mutableStateOf(0) }
    // Non-null while an info bottom sheet is open. The value picks the sheet's content, and null
    // hides the sheet.
    var bottomInfoType by remember { mutableStateOf<AnalysisType?>(null) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
    ) {
        // The registration timestamp is formatted by getDateTime, which yields an empty string if
        // formatting throws.
        SwingSummaryAnalysis(getDateTime(data.registDate), data.score, data.radarChart)
        Divider(thickness = 8.dp, color = dividerColor)

        // PostureRow does not own the index. A chip tap calls onSelectedPosture, which writes
        // currentPostureIndex here, and recomposition sends the new index back down to highlight
        // the chip and swap the image and description.
        PostureRow(
            analyzedDetailResponseData = data,
            currentPostureIndex = currentPostureIndex,
            onSelectedPosture = { currentPostureIndex = it },
            onImageClicked = { diagnoseId -> movePlayer(AnalysisType.POSTURE.contentType, diagnoseId) },
            onShowBottomSheetInfo = { bottomInfoType = AnalysisType.POSTURE }
        )
        Divider(thickness = 8.dp, color = dividerColor)

        // The value is shown as a ratio to one. For example, a rhythm of 3 renders as "3:1".
        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.RHYTHM.titleRes),
            value = "${data.rhythm.rhythm}:1",
            analyzedData = data.rhythm,
            images = data.images,
            onImageClicked = { diagnoseId -> movePlayer(AnalysisType.RHYTHM.contentType, diagnoseId) },
            onShowBottomSheetInfo = { bottomInfoType = AnalysisType.RHYTHM })
        Divider(thickness = 8.dp, color = dividerColor)

        // This row always passes a non-null valueComposable, so AnalyzedImageRow never shows the
        // text value or the unit here. With at least three sequence entries the icons appear; with
        // fewer, the slot renders nothing.
        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.KINEMATIC_SEQUENCE.titleRes),
            value = data.sequence.result,
            analyzedData = data.sequence,
            images = data.images,
            valueComposable = {
                if (data.sequence.sequence.size >= 3) {
                    // Two icon rows from the same list are stacked: the first at full opacity, the
                    // second faded to 0.4.
                    Column {
                        KinematicSequenceIcons(data.sequence.sequence, alpha = 1f)
                        Spacer(Modifier.height(4.dp))
                        KinematicSequenceIcons(data.sequence.sequence, alpha = 0.4f)
                    }
                }
            },
            onImageClicked = { diagnoseId ->
                movePlayer(
                    AnalysisType.KINEMATIC_SEQUENCE.contentType,
                    diagnoseId
                )
            },
            onShowBottomSheetInfo = { bottomInfoType = AnalysisType.KINEMATIC_SEQUENCE })
        Divider(thickness = 8.dp, color = dividerColor)

        // A null or empty lagging value selects the swing-path presentation; anything else selects
        // lagging. For example, if lagging is null, the title comes from SWING_PATH and the value
        // is swingPath.result. Otherwise the title comes from LAGGING and the value is lagging's
        // string form.
        val isSwingPath = data.swingPath.lagging.isNullOrEmpty()
        val type = if (isSwingPath) AnalysisType.SWING_PATH else AnalysisType.LAGGING
        // The image tap always passes SWING_PATH's content type, even when the title and the info
        // sheet use LAGGING.
        AnalyzedItemRow(
            title = stringResource(id = type.titleRes),
            value = if (isSwingPath) data.swingPath.result else data.swingPath.lagging.toString(),
            analyzedData = data.swingPath,
            images = data.images,
            onImageClicked = { diagnoseId ->
                movePlayer(
                    AnalysisType.SWING_PATH.contentType,
                    diagnoseId
                )
            },
            onShowBottomSheetInfo = { bottomInfoType = type })
        Divider(thickness = 8.dp, color = dividerColor)

        // This is the only row that passes a unit. The other AnalyzedItemRow calls get its empty
        // default, so no unit shows beside their values.
        AnalyzedItemRow(
            title = stringResource(id = AnalysisType.CLUBHEAD_SPEED.titleRes),
            value = data.topSpeedRange.impactSpeed.toString(),
            analyzedData = data.topSpeedRange,
            images = data.images,
            valueUnit = "mph",
            onImageClicked = { diagnoseId ->
                movePlayer(
                    AnalysisType.CLUBHEAD_SPEED.contentType,
                    diagnoseId
                )
            },
            onShowBottomSheetInfo = { bottomInfoType = AnalysisType.CLUBHEAD_SPEED })
    }

    // The sheet is placed after the scrolling Column, so it is not part of the scrolled content.
    // Dismissing it sets the type back to null, which removes the sheet on the next recomposition.
    bottomInfoType?.let {
        SwingDescriptionBottomSheet(
            analysisType = it,
            onDismiss = { bottomInfoType = null }
        )
    }
}

// MutableState accessors; the screen itself reads and writes its state through delegates.
private fun readIntState(state: MutableState<Int>): Int = state.value

private fun writeIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readAnalysisTypeState(state: MutableState<AnalysisType>): AnalysisType = state.value

// Shows the first three entries of the sequence as icons joined by arrows.
@Composable
fun KinematicSequenceIcons(sequence: List<String>, alpha: Float) {
    // Reads indices 0, 1 and 2 without checking the size, so a list with fewer than three entries
    // throws; the only caller here checks size >= 3 first. Entries past the third are ignored.
    // Each string is mapped to a drawable by toSequenceIcon.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            modifier = Modifier
                .background(color = backgroundGray, shape = RoundedCornerShape(4.dp))
                .size(24.dp)
                .padding(4.dp),
            painter = painterResource(sequence[0].toSequenceIcon()),
            contentDescription = null,
            alpha = alpha
        )
        Spacer(modifier = Modifier.width(2.dp))
        // The arrows take no alpha, so they stay fully opaque in the faded row too.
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

/**
 * Stateless posture section: the chip row on top selects an index, and the image, score and
 * description below follow that index. The index and the selection callback come from the caller.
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
				currentPostureIndex = currentPostureIndex,
				onSelected = onSelectedPosture
			)
			Spacer(modifier = Modifier.height(12.dp))
			Divider(color = dividerColor)
			Spacer(modifier = Modifier.height(16.dp))
			// The posture field is used as a 1-based index into images. For example, posture 3
			// picks images[2]; a value of 0 or larger than images.size throws. The score is the
			// overall postureScore cut to an Int, so it is the same for every chip, while the
			// description and the diagnose id follow the selected posture.
			AnalyzedImageRow(
				modifier = Modifier.padding(
					horizontal = 16.dp
				),
				image = images[posture[currentPostureIndex].posture - 1].imageUrl,
				title = stringResource(AnalysisType.POSTURE.titleRes),
				value = analyzedDetailResponseData.postureScore.toInt().toString(),
				description = analyzedDetailResponseData.posture[currentPostureIndex].errorSolution,
				onImageClicked = {
					onImageClicked(posture[currentPostureIndex].diagnoseId)
				},
				onShowBottomSheetInfo = onShowBottomSheetInfo
			)
			Spacer(modifier = Modifier.height(16.dp))
		}
	}
}

/**
 * Maps one analyzed item onto AnalyzedImageRow with the same 1-based image lookup as PostureRow
 * (posture 1 means images[0]). Its empty valueUnit default overrides the "mph" default of
 * AnalyzedImageRow.
 */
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
	
	AnalyzedImageRow(
		modifier = Modifier.padding(
			horizontal = 16.dp,
			vertical = 12.dp
		),
		image = images[analyzedData.posture - 1].imageUrl,
		title = title,
		value = value,
		valueUnit = valueUnit,
		description = analyzedData.errorSolution,
		onImageClicked = { onImageClicked(analyzedData.diagnoseId) },
		onShowBottomSheetInfo = onShowBottomSheetInfo,
		valueComposable = valueComposable
	)
}

// Lays out an analyzed image with its title, value, unit and description,
// and wires the image and info icon to their callbacks.

@Composable
internal fun AnalyzedImageRow(
    modifier: Modifier = Modifier,
    image: String,
    title: String = "",
    value: String = "",
    valueUnit: String = "mph",
    description: String = "",
    onImageClicked: () -> Unit,
    onShowBottomSheetInfo: () -> Unit,
    valueComposable: (@Composable () -> Unit)? = null
) {
    // Lays out, from top to bottom: the tappable image box, then a header row (title, info icon
    // and a right-aligned value), then the description text.
    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The clip comes before the background and the click handler, so the gray fill and the
        // ripple both follow the rounded corners. The 150dp minimum height keeps a tappable area
        // while the image loads or if it fails.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .background(Gray30)
                .defaultMinSize(
                    minHeight = 150.dp
                )
                .fillMaxWidth()
                .clickable(onClick = onImageClicked),
            contentAlignment = Alignment.Center
        ) {
            // Coil loads the URL, and Crop fills the box without distortion. The play icon is
            // declared after the image, so it is drawn on top, centered by contentAlignment.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(image)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Image(
                painterResource(id = R.drawable.ic_video_play),
                contentDescription = null
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painterResource(id = R.drawable.ic_info_circle),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(onClick = onShowBottomSheetInfo)
                    .padding(4.dp)
            )
            // The weighted spacer takes the leftover width and pushes the value to the right edge.
            // Its 12dp minimum keeps a gap after the info icon.
            Spacer(
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(
                        minWidth = 12.dp
                    )
            )
            // When valueComposable is given, it replaces both the value text and the unit.
            if (valueComposable != null) valueComposable() else Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text = value,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The smaller unit text is bottom-aligned with the value and lifted 2dp so it sits
                // closer to the value's baseline.
                Text(
                    text = valueUnit,
                    modifier = Modifier.offset(0.dp, (-2).dp),
                    fontSize = 14.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = description,
            fontSize = 16.sp
        )
    }
}

// Horizontally scrolling row of postures that scrolls a selected item into view
// when it lies partly outside the visible area.
@Composable
fun PostureSelectRow(
    modifier: Modifier = Modifier,
    postureList: List<AnalyzedDetailResponse.Data.Posture>,
    currentPostureIndex: Int = 0,
    onSelected: (Int) -> Unit = {},
) {
    // This state backs the horizontal scroll. The click handler below computes its targets in this
    // state's pixel scale.
    val scrollState = rememberScrollState()
    var scrollPosition by remember {
        mutableStateOf(0)
    }
    // Keyed on the current scroll value, so the effect reruns after every scroll change and keeps
    // scrollPosition in step for the click math.
    LaunchedEffect(scrollState.value) {
        scrollPosition = scrollState.value
    }
    var scrollMoveAmount by remember {
        mutableStateOf(0)
    }
    // Setting this flag to true is what starts the animated scroll in the effect below.
    var isScrollTo by remember {
        mutableStateOf(false)
    }

    // When the flag turns true, the effect animates to the stored target, then clears the flag and
    // the target. Clearing the flag changes the key again, and that rerun does nothing because the
    // flag is false.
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
        // A 12dp spacer at each end keeps the first and last chips off the edges when the row is
        // scrolled fully.
        Spacer(modifier = Modifier.width(12.dp))

        // Each chip reports its own layout coordinates on click. The handler decides whether to
        // scroll, and then always calls onSelected with the chip's index, whether or not a scroll
        // was started.
        postureList.forEachIndexed { index, item ->
            PostureSelectItem(
                modifier = Modifier.padding(horizontal = 4.dp),
                name = item.errorName,
                onClick = { layoutCoordinates ->
                    layoutCoordinates?.let { coordinate ->
                        val parentWidth = (coordinate.parentLayoutCoordinates?.boundsInWindow()?.width ?: 0f).toInt()
                        // The width and left edge come from the chip's parent window bounds, with
                        // 0 as the fallback when there is no parent. The chip's edges come from
                        // its position in the root.
                        val parentLeft = (coordinate.parentLayoutCoordinates?.boundsInWindow()?.left ?: 0f).toInt()

                        val compLeft = coordinate.positionInRoot().x
                        val compRight = compLeft + coordinate.size.width

                        // Right overflow example: parentLeft 0, parentWidth 1000, chip from 950 to
                        // 1070 and scrollPosition 200. The target is 70 + 200 - 0 = 270, which
                        // moves the chip's right edge into view.
                        if (parentWidth < compRight) { // 넘어감
                            scrollMoveAmount = (compRight - parentWidth).toInt() + scrollPosition - parentLeft
                            isScrollTo = true
                        } else if (parentLeft > compLeft) {
                            // Left overflow example: parentLeft 0, chip starting at -50 and
                            // scrollPosition 300. The target is 300 + (-50) = 250, which scrolls
                            // back until the chip's left edge is visible.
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
    // The shape is clipped before the background, so the selected and unselected fills both have
    // rounded corners.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .clip(shape = shape)
            .background(if (selected) TabBgSelected else TabBgUnselected)
            .onGloballyPositioned {
                // Each layout pass stores the latest placement, so a click reports where the chip
                // currently is, scroll included.
                coordinates.value = it
            }
            .clickable {
                // A click before the first layout finds no coordinates and is ignored, so onClick
                // and the selection do not fire.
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

// Summary block that shows the swing score, the beta notice and the radar chart.
@Composable
fun SwingSummaryAnalysis(
    dateTimeString: String,
    score: Int,
    radarData: AnalyzedDetailResponse.Data.RadarChart
) {
    // The heading and the beta notice are fixed English strings, not string resources. The score
    // is printed as given.
    Column(
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 24.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "Swing Video Score",
                color = textBodyColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(8.dp))
            BetaTag(true)
        }
        Text(
            text = "This is beta version. New features are continually added.",
            color = textSubColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.W400
        )
        Spacer(
            modifier = Modifier.height(8.dp)
        )

        Text(
            text = score.toString(),
            color = textBodyColor,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )

        // The formatted date is passed to the chart, which draws it in a label over the chart's
        // bottom edge.
        RadarChartSwing(radarData,dateTimeString)
    }
}

// Registers the analyzed result route; the analyzed id argument is optional and falls back to the given default.
fun NavGraphBuilder.analyzedResultScreen(
    defaultAnalyzedId: String?,
    onBack: () -> Unit,
    navigateToVideoPlayer: (url: String, id: String, thumb: String) -> Unit,
) = composable(
    "$ANALYZED_RESULT_ROUTE/{$ANALYZED_ID}",
    arguments = listOf(
        navArgument(ANALYZED_ID) {
            // The id is declared as a nullable string argument whose default is defaultAnalyzedId.
            // It fills the {ANALYZED_ID} segment of the route pattern.
            type = NavType.StringType
            defaultValue = defaultAnalyzedId
            nullable = true
        }
    )
) {
    // No argument is passed to the screen directly. Its view model comes from hiltViewModel() and
    // is scoped to this back stack entry.
    AnalyzedResultScreen(onBack = onBack, navigateToVideoPlayer = navigateToVideoPlayer)
}

// Shows loading, content or error depending on the view model's state.
@Composable
fun AnalyzedResultScreen(
    viewModel: AnalyzedResultViewModel = hiltViewModel(),
    onBack: () -> Unit,
    navigateToVideoPlayer: (url: String, id: String, thumb: String) -> Unit,
) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    // The system back gesture calls the same onBack as the top bar, so both leave the screen the
    // same way.
    BackHandler {
        onBack()
    }
    // The Scaffold's content padding is applied to the Box below, so the content starts under the
    // top bar.
    Scaffold(topBar = { GlobalTopBar(stringResource(R.string.analysis), onBack) }, containerColor = Color.White) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(it)) {
            // The state is captured into a local val so that each branch can smart-cast it. Any
            // state other than Loading, Success or Error renders nothing.
            when (val state = uiState) {
                is AnalyzedResultViewModel.UiState.Loading -> {
                    FullScreenLoading()
                }
                is AnalyzedResultViewModel.UiState.Success -> {

                    // movePlayer is the (content type, diagnose id) callback returned by
                    // AnalyzedVideoPlayerClick for this success state and the navigation lambda.
                    AnalyzedResultContent(data = state.data, movePlayer = AnalyzedVideoPlayerClick(state, navigateToVideoPlayer))
                }
                is AnalyzedResultViewModel.UiState.Error -> {
                    AppError(errorMessage = state.message)
                }
                else -> {

                }
            }

        }

    }
}

@Composable
fun RadarChartSwing(
    radarData: AnalyzedDetailResponse.Data.RadarChart,
    dateTimeString: String,
) {
    // The factory runs only when the AndroidView creates its view, so it holds only the fixed
    // styling. The data is applied in update.
    val radarChartFactory: (Context) -> RadarChart = { context ->
        RadarChart(context).apply {
            description.isEnabled = false

            xAxis.apply {
                position = XAxis.XAxisPosition.TOP
                setDrawLabels(true)
                setDrawAxisLine(false)
                setDrawGridLines(true)
                textSize = 12f
                textColor = Color.Black.toArgb()
                gridColor = Color.LightGray.toArgb()
            }

            // The radial axis is fixed from 0 to 100 with five forced, evenly spaced levels (0,
            // 25, 50, 75, 100). The labels are hidden, so only the grid rings show.
            yAxis.apply {
                setDrawLabels(true)
                setLabelCount(5, true)
                setDrawLabels(false)
                setDrawAxisLine(false)
                setDrawGridLines(true)
                axisMinimum = 0f
                axisMaximum = 100f
                textColor = Color.White.toArgb()
                gridColor = Color.LightGray.toArgb()
            }

            legend.apply {
                isEnabled = true
                textColor = Color.White.toArgb()
            }

            webLineWidth = 1f
            webLineWidthInner = 1f
            webAlpha = 100
            webColor = Color.White.toArgb()
            webColorInner = Color.White.toArgb()
        }
    }

    // The box is as wide as the screen and 0.9 times as tall. For example, a 400dp-wide screen
    // gives a 360dp-tall chart area.
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp

    Box(
        modifier = Modifier
            .size(
                width = screenWidth.dp,
                height = (screenWidth * 0.9).dp
            )
    ) {
        // update runs after creation and again on recomposition, so new radarData reaches the view
        // through setData. The chart is shifted up 16dp inside the box.
        AndroidView(
            factory = radarChartFactory,
            modifier = Modifier
                .matchParentSize()
                .offset(y = (-16).dp),
            update = { chart ->
                setData(chart, radarData)
            }
        )

        // Aligned to the bottom center of the same Box, so the date label sits over the lower part
        // of the chart.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(
                    color = Color(0xFFF9F9FA),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(
                text = stringResource(id = R.string.analysis_time_format, dateTimeString),
                color = textSubColor,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Fills the chart with one filled data set of five values and labels each spoke. It reapplies the
 * axis settings on every call and then redraws.
 */
fun setData(chart: RadarChart, radarData: AnalyzedDetailResponse.Data.RadarChart) {
    // The entry order sets each value's spoke index (0 to 4) and must match the order of
    // categories below. For example, index 0 is clubhead speed and index 4 is swing path.
    val entries = mutableListOf<RadarEntry>().apply {
        add(RadarEntry(radarData.topSpeedRange))
        add(RadarEntry(radarData.sequence))
        add(RadarEntry(radarData.posture))
        add(RadarEntry(radarData.rhythm))
        add(RadarEntry(radarData.swingPath))
    }

    // The label is empty, so the legend entry has no text. A line width of 0 leaves only the blue
    // fill to mark the shape.
    val dataSet = RadarDataSet(entries, "").apply {
        color = blue.toArgb()
        fillColor = blue.toArgb()
        setDrawFilled(true)
        lineWidth = 0f
        valueTextColor = Color.Black.toArgb()
    }

    val categories = mutableListOf(
        "Clubhead Speed",
        "Kinematic Sequence",
        "Swing Posture",
        "Tempo Rhythm",
        "Swing Path"
    )

    chart.xAxis.apply {
        // IndexAxisValueFormatter turns each spoke index into the category at the same position in
        // the list.
        valueFormatter = IndexAxisValueFormatter(categories)
        textSize = 12f
    }

    // These repeat the factory's y-axis settings, so the 0 to 100 scale and hidden labels still
    // hold after each data update.
    chart.yAxis.apply {
        setLabelCount(5, true)
        setDrawLabels(false)
        axisMinimum = 0f
        axisMaximum = 100f
    }

    // setDrawValues(false) hides the numbers at each point, so only the filled shape and the spoke
    // labels appear.
    chart.data = RadarData().apply {
        addDataSet(dataSet)
        setDrawValues(false)
    }

    chart.setOnTouchListener(null)
    // invalidate forces a redraw, so the new data and axis settings appear right away.
    chart.invalidate()
}

// Formats the timestamp once and remembers it; an empty string if formatting fails.
@Composable
private fun getDateTime(timestamp: Long): String = remember {
    // SimpleDateFormat uses the shared timeFormat pattern in the device's default locale, and
    // Date(timestamp) reads the value as epoch milliseconds. Any exception, such as one from an
    // invalid pattern, yields an empty string.
    try {
        SimpleDateFormat(timeFormat, Locale.getDefault()).format(Date(timestamp))
    } catch (e: Exception) {
        ""
    }
}
