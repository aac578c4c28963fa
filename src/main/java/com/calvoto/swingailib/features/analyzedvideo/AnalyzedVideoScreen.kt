/*
 * Shows the result of one swing analysis. A navigation destination opens AnalyzedVideoScreen,
 * which collects the view model's uiState and shows one of three things: an error, a SwingPlayer
 * with a drawn overlay, or a loading view. Once a video is loaded it also shows a metric panel
 * chosen by analysis type, any AI messages and two line toggles. The frame index reported by the
 * player is kept in local state and chooses which pose and detection box the overlay draws. The
 * toggles call back into the view model, and its new flags return through uiState to both the
 * overlay and the toggle highlights.
 */
package com.calvoto.swingailib.features.analyzedvideo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.draw.Draw
import com.calvoto.ai.core.draw.ImageWithOverlay
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_CONTENT_TYPE
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_DIAGNOSE_ID
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_ID
import com.calvoto.swingailib.NavigationRoute.AnalyzedVideo.ANALYZED_VIDEO_ROUTE
import com.calvoto.swingailib.R
import com.calvoto.swingailib.components.AppError
import com.calvoto.swingailib.components.Description
import com.calvoto.swingailib.components.FullScreenLoading
import com.calvoto.swingailib.components.GlobalTopBar
import com.calvoto.swingailib.components.SwingPlayer
import com.calvoto.swingailib.components.views.NasmoPlayerView
import com.calvoto.swingailib.theme.backgroundGray
import com.calvoto.swingailib.theme.textBodyColor
import com.calvoto.swingailib.theme.textSubColor
import com.calvoto.swingailib.utils.AnalysisType
import com.calvoto.swingailib.utils.toSequenceIcon
import java.util.Locale

/**
 * The three path arguments are plain strings, and the screen's view model reads them.
 */
fun NavGraphBuilder.analyzedVideoScreen(onBack: () -> Unit) {
    // The route is the base path followed by three path segments, so a route only matches when all
    // three values are present.
    composable(
        route = "$ANALYZED_VIDEO_ROUTE/{$ANALYZED_ID}/{$ANALYZED_CONTENT_TYPE}/{$ANALYZED_DIAGNOSE_ID}",

        arguments = listOf(
            navArgument(ANALYZED_ID) { type = NavType.StringType },
            navArgument(ANALYZED_CONTENT_TYPE) { type = NavType.StringType },
            navArgument(ANALYZED_DIAGNOSE_ID) { type = NavType.StringType }
        )
    ) {
        // The view model comes from the default hiltViewModel argument, so it is scoped to this
        // back stack entry.
        AnalyzedVideoScreen(onBack = onBack)
    }
}


/**
 * The screen shows only loading until the player calls onVideoLoaded. If data or its videoUrl is
 * null, that never happens here, so only the loading view appears.
 */
@Composable
fun AnalyzedVideoScreen(
    viewModel: AnalyzedVideoViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // Remembered outside the Scaffold content and only ever set to true here, so once the video
    // has loaded, the overlay, panels and toggles stay composed for the rest of this composition.
    var isVideoLoaded by remember { mutableStateOf(false) }
    // Each new uiState emission recomposes the screen, and the overlay and panels are rebuilt from
    // its current data.
    val uiState by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            GlobalTopBar(
                title = stringResource(R.string.video),
                onBack = onBack
            )
        },
        containerColor = Color.White
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(it),
            contentAlignment = Alignment.TopStart
        ) {
            // -1 means no frame reported yet. The overlay then passes no person, and getOrNull(-1)
            // returns null, so the box list is empty.
            var currentFrame by remember { mutableStateOf(-1) }
            // An error takes precedence. AppError returns Unit, so the let result is non-null and
            // the run branch executes only when errorMessage is null.
            uiState.errorMessage?.let { errorMessage ->
                AppError(errorMessage = errorMessage)
            } ?: run {
                // With no video URL, nothing in this block is composed and only the loading view
                // below can appear.
                uiState.data?.videoUrl?.let { videoUrl ->
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each frame change stores the index, which recomposes the overlay for
                        // that frame, and applies the play speed again for the current analysis
                        // type.
                        SwingPlayer(
                            videoUrl = videoUrl,
                            onFrameChange = { playerView, frameIndex ->
                                currentFrame = frameIndex
                                handlePlaySpeed(playerView, uiState.analysisType)
                            },
                            onVideoLoaded = { isVideoLoaded = true }
                        ) {
                            // Holding back the overlay until load avoids drawing against a player
                            // that has not yet reported anything.
                            if (isVideoLoaded) {
                                // Missing video dimensions fall back to 0, which makes the
                                // overlay's computed height 0. The pose list is rebuilt from kps
                                // on every recomposition, so on every frame change as well.
                                SwingAnalyzedOverlay(
                                    videoWidth = uiState.data?.videoWidth
                                        ?: 0,
                                    videoHeight = uiState.data?.videoHeight
                                        ?: 0,
                                    drawList = uiState.data?.draws.orEmpty(),
                                    guideLineDraws = uiState.data?.guideLineDraws.orEmpty(),
                                    frameDraws = uiState.data?.frameDraws.orEmpty(),
                                    clubPathDraw = uiState.data?.clubPathDraw,
                                    isDrawLineEnabled = uiState.isDrawLineEnabled,
                                    isBaseLineEnabled = uiState.isBaseLineEnabled,
                                    currentFrameIndex = currentFrame,
                                    startFrame = uiState.data?.frameStart ?: -1,
                                    endFrame = uiState.data?.frameEnd ?: -1,
                                    aiPersons = AIPerson.convertKpssToPerson(uiState.data?.kps.orEmpty()),
                                    box = uiState.data?.boxes?.getOrNull(currentFrame).orEmpty()
                                )
                            }
                        }

                        // The description and the messages sit below the player in the same Column
                        // and appear together with the overlay.
                        if (isVideoLoaded) {
                            uiState.data?.let {
                                SwingDescription(
                                    modifier = Modifier.padding(16.dp),
                                    analysisType = uiState.analysisType,
                                    rhythm = it.rhythm ?: 0f,
                                    backSwingTime = it.backswingTime ?: 0f,
                                    downSwingTime = it.downswingTime ?: 0f,
                                    sequence = it.sequence.orEmpty(),
                                    impactSpeed = it.impactSpeed ?: 0f,
                                    maxSpeed = it.maxSpeed ?: 0f,
                                    swingPath = it.swingPath.orEmpty(),
                                    lagging = it.lagging.orEmpty()
                                )
                            }
                            // The header and the list are left out entirely when there are no
                            // messages.
                            if (uiState.aiLessonMessages.isNotEmpty()) {
                                AiMessages(uiState.aiLessonMessages)
                            }

                        }
                    }

                    // This is emitted after the Column in the same Box and aligned to TopEnd, so
                    // the toggles float over the top right of the player.
                    if (isVideoLoaded) {
                        LineDrawSetting(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(
                                    top = 16.dp,
                                    end = 16.dp
                                ),
                            isDrawLineEnabled = uiState.isDrawLineEnabled,
                            isBaseLineEnabled = uiState.isBaseLineEnabled,
                            toggleDrawLine = viewModel::toggleDrawLine,
                            toggleBaseLine = viewModel::toggleBaseLine
                        )
                    }
                }
                // This is emitted last, so it covers everything in the Box until the player
                // reports loaded, including while uiState has no data.
                if (!isVideoLoaded) {
                    FullScreenLoading()
                }
            }
        }
    }
}


/**
 * Only KINEMATIC_SEQUENCE and POSTURE switch to double speed, and every other type leaves the
 * player speed as it is. post queues setSpeed on the view's thread to run after the current
 * callback returns. Because this is called on every frame change, the same speed is requested
 * again each time.
 */
internal fun handlePlaySpeed(playerView: NasmoPlayerView, analysisType: AnalysisType) {
    when (analysisType) {
        AnalysisType.KINEMATIC_SEQUENCE -> {
            playerView.post {
                playerView.setSpeed(NasmoPlayerView.PlaySpeed.X2)
            }
        }

        AnalysisType.POSTURE -> {
            playerView.post {
                playerView.setSpeed(NasmoPlayerView.PlaySpeed.X2)
            }
        }

        else -> {
            // do nothing
        }
    }
}


/**
 * Hosts an ImageWithOverlay view sized to the video's aspect ratio and feeds it the draw lists,
 * the line flags, the pose for the current frame and the box width on every recomposition.
 */
@Composable
fun SwingAnalyzedOverlay(
    modifier: Modifier = Modifier,
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    drawList: List<Draw> = emptyList(),
    guideLineDraws: List<Draw> = emptyList(),
    frameDraws: List<SwingAnalysisVideoResponse.Data.FrameDraw> = emptyList(),
    isDrawLineEnabled: Boolean = false,
    isBaseLineEnabled: Boolean = false,
    clubPathDraw: SwingAnalysisVideoResponse.Data.ClubPathDraw? = null,
    currentFrameIndex: Int = -1,
    startFrame: Int = -1,
    endFrame: Int = -1,
    aiPersons: List<AIPerson> = emptyList(),
    box: List<Int> = emptyList()
) {
    // width of the detected box: box[2] - box[0]
    var boxWidth = 0
    // For a box of [100, 50, 300, 400], index 0 stores 100 and index 2 replaces it with 300 - 100
    // = 200. Other indexes are ignored. An empty list leaves 0, and a list shorter than three
    // leaves box[0].
    box.forEachIndexed { index: Int, boxValue: Int ->
        if (index == 0){
            boxWidth = boxValue
        }
        if (index == 2){
            boxWidth = boxValue - boxWidth
        }
    }
    // Measured pixel size of the host Box. Both start at 0, so the first pass lays out the view
    // with height 0. When onGloballyPositioned reports the real width, the state changes and the
    // height is computed again.
    var boxHeightPx by remember { mutableStateOf(0) }
    var boxWidthPx by remember { mutableStateOf(0) }

    Box(
        modifier = modifier.onGloballyPositioned { layoutCoordinates ->
            boxWidthPx = layoutCoordinates.size.width
            boxHeightPx = layoutCoordinates.size.height
        },
        contentAlignment = Alignment.TopStart
    ) {
        // Keeps the video's aspect ratio at the measured width. For a 1080 px wide Box and a
        // 720x1280 video, 1080 * 1280 / 720 = 1920 px. Integer division truncates, and a zero
        // videoWidth yields 0 rather than dividing by zero.
        val calculatedOriginalVideoSizeHeight =
            if (videoWidth != 0) (boxWidthPx * videoHeight) / videoWidth else 0
        // factory builds the view once, and update runs after it and again on each recomposition
        // that changes the values it reads. clubPathDraw and frameDraws, which factory omits,
        // therefore still reach the view when it first appears.
        AndroidView(
            factory = { context ->
                ImageWithOverlay(context).apply {
                    // The pose is taken only when the index is set and within the list. Otherwise
                    // null is passed, so an out-of-range frame draws no person rather than
                    // throwing.
                    setDrawData(
                        sourceWidth = videoWidth,
                        sourceHeight = videoHeight,
                        drawList = drawList,
                        guideLineDraws = guideLineDraws,
                        isDrawLineEnabled = isDrawLineEnabled,
                        isBaseLineEnabled = isBaseLineEnabled,
                        aiPerson = if (currentFrameIndex != -1 && currentFrameIndex < aiPersons.size) aiPersons[currentFrameIndex] else null,
                        frameIndex = currentFrameIndex,
                        boxWidth = boxWidth,
                        startFrame = startFrame,
                        endFrame = endFrame
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(with(LocalDensity.current) { calculatedOriginalVideoSizeHeight.toDp() }),
            update = { imageWithOverlay ->
                imageWithOverlay.setDrawData(
                    sourceWidth = videoWidth,
                    sourceHeight = videoHeight,
                    drawList = drawList,
                    guideLineDraws = guideLineDraws,
                    isDrawLineEnabled = isDrawLineEnabled,
                    isBaseLineEnabled = isBaseLineEnabled,
                    aiPerson = if (currentFrameIndex != -1 && currentFrameIndex < aiPersons.size) aiPersons[currentFrameIndex] else null,
                    frameIndex = currentFrameIndex,
                    clubPathDraw = clubPathDraw,
                    frameDraws = frameDraws,
                    boxWidth = boxWidth,
                    startFrame = startFrame,
                    endFrame = endFrame
                )
            }
        )
    }
}

/**
 * This is stateless. Highlight colours come from the two flags, and a click only invokes the
 * matching callback. The new flag value has to come back from the caller for the highlight to
 * change.
 */
@Composable
fun LineDrawSetting(
    modifier: Modifier = Modifier,
    isDrawLineEnabled: Boolean,
    isBaseLineEnabled: Boolean,
    toggleDrawLine: () -> Unit,
    toggleBaseLine: () -> Unit
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // clip comes before background and clickable, so both the fill and the click ripple follow
        // the 16 dp rounded corners.
        Image(
            painter = painterResource(
                R.drawable.ic_draw_line_video
            ),
            contentDescription = "",
            modifier = Modifier
                .width(40.dp)
                .height(40.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (isDrawLineEnabled) enableSettingColor else Color.White)
                .clickable {
                    toggleDrawLine.invoke()
                }
        )
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // The base-line toggle is a slightly smaller 36 dp tile with 12 dp corners, otherwise
        // built the same way as the draw-line tile.
        Image(
            painter = painterResource(R.drawable.ic_base_line_video),
            contentDescription = "",
            modifier = Modifier
                .width(36.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isBaseLineEnabled) enableSettingColor else Color.White)
                .clickable {
                    toggleBaseLine.invoke()
                }
        )
    }
}

/**
 * Shows a fixed header above a vertically scrollable list of the given messages, in list order.
 */
@Composable
fun AiMessages(aiMessages: List<String>) {
    // Remembered so the scroll position survives recomposition while the message list is
    // unchanged.
    val verticalScrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .padding(
                horizontal = 16.dp, vertical = 8.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "AI Message",
            fontSize = 16.sp,
            fontWeight = FontWeight.W700
        )
        Spacer(modifier = Modifier.height(16.dp))

        Column(
            modifier = Modifier.verticalScroll(verticalScrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each message is followed by a 4 dp gap, including the last one.
            aiMessages.forEach { aiMessage ->
                Description(
                    description = aiMessage
                )
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }

}

/**
 * Chooses at most one metric panel by analysisType. POSTURE, and any type not matched here, draws
 * nothing inside the padded Box.
 */
@Composable
fun SwingDescription(
    modifier: Modifier = Modifier,
    analysisType: AnalysisType,
    rhythm: Float = 0f,
    backSwingTime: Float = 0f,
    downSwingTime: Float = 0f,
    sequence: List<String> = emptyList(),
    impactSpeed: Float = 0f,
    maxSpeed: Float = 0f,
    swingPath: String = "",
    lagging: String = ""
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        when (analysisType) {
            AnalysisType.POSTURE -> {
                //TODO: Posture
            }

            AnalysisType.KINEMATIC_SEQUENCE -> {
                // SwingSequence reads indexes 0 to 2 directly, so shorter sequences show no panel
                // instead of failing.
                if (sequence.size >= 3) {
                    SwingSequence(
                        sequence = sequence
                    )
                }
            }

            AnalysisType.RHYTHM -> {
                SwingRhythm(
                    rhythm = rhythm,
                    backSwingTime = backSwingTime,
                    downSwingTime = downSwingTime
                )
            }

            // Speeds are rounded to one decimal in the default locale. For example, 95.26 becomes
            // "95.3", or "95,3" where the locale uses a comma. maxSpeed goes into the parameter
            // shown under the MaxSpeed label.
            AnalysisType.CLUBHEAD_SPEED -> {
                SwingSpeed(
                    impactSpeed = "%.1f".format(Locale.getDefault(), impactSpeed),
                    backSwingSpeed = "%.1f".format(Locale.getDefault(), maxSpeed),
                )
            }

            // A non-blank lagging value selects the front title and shows lagging. Otherwise the
            // side title is shown with swingPath, which may be an empty string.
            AnalysisType.SWING_PATH, AnalysisType.LAGGING -> {
                val title =
                    if (lagging.isNotBlank()) {
                        stringResource(R.string.swing_direction_front)
                    } else {
                        stringResource(R.string.swing_direction_side)
                    }
                val value =
                    if (lagging.isNotBlank()) {
                        lagging
                    } else {
                        swingPath
                    }
                SwingPathBox(
                    title = title,
                    value = value
                )
            }

            else -> {}
        }
    }
}

/**
 * A full-width 64 dp rounded grey panel with a single title and value cell centred in it.
 */
@Composable
fun SwingPathBox(
    modifier: Modifier = Modifier,
    title: String,
    value: String
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(color = backgroundGray, shape = RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        ItemSwingDescription(
            title = title,
            value = value
        )
    }
}


/**
 * Three equal-weight cells separated by dividers in one 64 dp panel. Weight 1f on each cell splits
 * the width into thirds.
 */
@Composable
fun SwingRhythm(
    modifier: Modifier = Modifier,
    rhythm: Float,
    backSwingTime: Float,
    downSwingTime: Float
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(color = backgroundGray, shape = RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Float.toString does no rounding, so 0.85f shows "0.85". The rhythm cell has no unit, and
        // a rhythm of 3.0f shows as "3.0:1".
        ItemSwingDescription(
            modifier = Modifier.weight(1f),
            title = "BackSwing",
            value = backSwingTime.toString(),
            unitValue = "sec"
        )
        VerticalDivider()
        ItemSwingDescription(
            modifier = Modifier.weight(1f),
            title = "DownSwing",
            value = downSwingTime.toString(),
            unitValue = "sec"
        )
        VerticalDivider()
        ItemSwingDescription(
            modifier = Modifier.weight(1f),
            title = "Rhythm",
            value = "$rhythm:1"
        )
    }
}

/**
 * The speed strings arrive already formatted, and this row adds only the labels and the mph unit
 * across two equal halves.
 */
@Composable
fun SwingSpeed(
    modifier: Modifier = Modifier,
    impactSpeed: String,
    backSwingSpeed: String
) {
    Row(
        modifier = modifier
            .height(64.dp)
            .background(color = backgroundGray, shape = RoundedCornerShape(12.dp))
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ItemSwingDescription(
            modifier = Modifier.weight(1f),
            title = "Impact",
            value = impactSpeed,
            unitValue = "mph"
        )
        VerticalDivider()
        ItemSwingDescription(
            modifier = Modifier.weight(1f),
            title = "MaxSpeed",
            value = backSwingSpeed,
            unitValue = "mph"
        )
    }
}

@Composable
fun SwingSequence(
    modifier: Modifier = Modifier,
    sequence: List<String> = emptyList()
) {
    // The three tiles are numbered 1 to 3 in list order and joined by arrows. The Row centres the
    // group horizontally.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This needs at least three entries, because indexes 0, 1 and 2 are read directly. The
        // caller leaves it out for a shorter (or null, passed as empty) sequence.
        RhythmBox(
            iconResId = sequence[0].toSequenceIcon(),
            rhythmValue = 1
        )
        Spacer(modifier = Modifier.width(8.dp))
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        RhythmBox(
            iconResId = sequence[1].toSequenceIcon(),
            rhythmValue = 2
        )
        Spacer(modifier = Modifier.width(8.dp))
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        RhythmBox(
            iconResId = sequence[2].toSequenceIcon(),
            rhythmValue = 3
        )
    }
}

/**
 * A 64 dp grey tile with a numbered badge at the top left and the icon centred over the tile.
 */
@Composable
fun RhythmBox(
    modifier: Modifier = Modifier,
    iconResId: Int,
    rhythmValue: Int
) {
    // padding follows background, so the grey fill covers the full 64 dp and the 8 dp padding only
    // insets the content.
    Box(
        modifier = modifier
            .size(64.dp)
            .background(color = backgroundGray, shape = RoundedCornerShape(12.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 16 dp badge is clipped to a circle before being filled, so the number sits on a
        // round blue dot.
        Box(
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape)
                .background(Color(0xFF40ABFF)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = rhythmValue.toString(),
                color = Color.Black,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }

        // The icon is emitted after the badge and fills the padded tile, so where the two overlap
        // the icon is drawn over the badge.
        Image(
            painter = painterResource(iconResId),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(2.dp)
        )
    }
}


/**
 * A centred column with a small title over a bold value. A unit is appended only when unitValue is
 * non-null, so SwingPathBox and the rhythm cell show none.
 */
@Composable
fun ItemSwingDescription(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    unitValue: String? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = textBodyColor,
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The row aligns to the bottom so the smaller unit text shares the value's lower edge.
        Row(
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = value,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.W700
            )
            if (unitValue != null) {
                Spacer(modifier = Modifier.width(4.dp))
                // The -3 dp offset raises the unit text slightly from that bottom edge.
                Text(
                    modifier = Modifier.offset(y = (-3).dp),
                    text = unitValue,
                    color = Color.Black,
                    fontSize = 13.sp
                )
            }
        }
    }
}

/**
 * A 1 dp line that fills the row height minus 20 dp of padding at each end, so inside the 64 dp
 * rows it draws 24 dp tall.
 */
@Composable
fun VerticalDivider() {
    Divider(
        modifier = Modifier
            .fillMaxHeight()
            .padding(vertical = 20.dp)
            .width(1.dp),
        color = textSubColor
    )
}

/**
 * Fill colour behind a line toggle whose flag is on, while a toggle whose flag is off stays white.
 */
private val enableSettingColor = Color(0xFF8FCEFF)
