/*
 * Registers the analyzing destination and draws its progress overlay. The route carries the video
 * URL for AnalyzingViewModel. The screen shows the view model's percent. When the view model emits
 * a result event, the screen calls onCompleteAnalyze with the analysis id, or onErrorAnalyze if
 * there is none, and then clears the event. Cancel and back both tell the view model to cancel
 * before calling onCancelAnalyze.
 */
package com.calvoto.swingailib.features.analyzing

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.calvoto.swingailib.NavigationRoute.AnalyzingSwing.ANALYZING_SWING_ROUTE
import com.calvoto.swingailib.NavigationRoute.AnalyzingSwing.ANALYZING_SWING_VIDEO_URL
import com.calvoto.swingailib.theme.blue

/**
 * The NavHost starts on the unfilled pattern, so the argument falls back to videoUrl, which
 * AnalyzingViewModel reads under the same key.
 */
fun NavGraphBuilder.analyzingScreen(
    videoUrl: String?,
    onCancelAnalyze: () -> Unit,
    onCompleteAnalyze: (String) -> Unit,
    onErrorAnalyze: () -> Unit,
) = composable(
    "$ANALYZING_SWING_ROUTE/{$ANALYZING_SWING_VIDEO_URL}",
    arguments = listOf(
        navArgument(ANALYZING_SWING_VIDEO_URL) {
            // nullable together with a possibly null default lets a missing URL reach the view
            // model as null rather than failing navigation.
            type = NavType.StringType
            defaultValue = videoUrl
            nullable = true
        }
    )
) {
    AnalyzingScreen(
        onCancelAnalyze = onCancelAnalyze,
        onCompleteAnalyze = onCompleteAnalyze,
        onErrorAnalyze = onErrorAnalyze
    )
}

/** Shows the analysis progress in percent; cancel and back stop the analysis. */
@Composable
fun AnalyzingScreen(
    viewModel: AnalyzingViewModel = hiltViewModel(),
    onCancelAnalyze: () -> Unit,
    onCompleteAnalyze: (String) -> Unit,
    onErrorAnalyze: () -> Unit,
) {
    // uiState supplies the percent; event carries the one-off result.
    val uiState by viewModel.uiState.collectAsState()
    val event by viewModel.event.collectAsState()
    val cancel = {
        viewModel.cancelAnalysis()
        onCancelAnalyze()
    }
    BackHandler(onBack = cancel)
    // Keyed on event, so the effect reruns only when the event changes. Any event other than
    // OnResult is ignored.
    LaunchedEffect(event) {
        (event as? AnalyzingViewModel.Event.OnResult)?.let {
            // A null analysisId counts as failure. An OnResult with id "a1" calls
            // onCompleteAnalyze("a1"); one with null calls onErrorAnalyze.
            it.analysisId?.let(onCompleteAnalyze) ?: onErrorAnalyze()
            // Clearing after handling keeps the same result from being acted on again.
            viewModel.clearEvents()
        }
    }
    // Black at 70% opacity fills the screen and dims whatever lies beneath it.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = blue)
        Spacer(Modifier.height(16.dp))
        // The number is shown as reported, so 42 reads as "42%".
        Text("${uiState.analyzingPercent}%", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.W700)
        Spacer(Modifier.height(24.dp))
        TextButton(onClick = cancel) {
            Text("Cancel", color = Color.White, fontSize = 16.sp)
        }
    }
}
