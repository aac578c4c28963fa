/*
 * Hosts the swing-analysis flow. The NavHost opens on either the analyzing screen or the result
 * screen, depending on isAnalyzing. The extension functions build concrete routes so that screens
 * can move on to the result and then to the video player.
 */
package com.calvoto.swingailib

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.calvoto.swingailib.features.analyzedresult.analyzedResultScreen
import com.calvoto.swingailib.features.analyzedvideo.analyzedVideoScreen
import com.calvoto.swingailib.features.analyzing.analyzingScreen

@Composable
fun MainSwingAnalysisNavHost(
    navController: NavHostController,
    isAnalyzing: Boolean,
    videoUrl: String?,
    analyzedId: String?,
    onExit: () -> Unit,
    onCompleteAnalysis: (String) -> Unit,
    onAnalysisError: () -> Unit,
) {
    // The start destination is the route pattern with its {argument} placeholder, not a filled-in
    // path. The real URL and id reach the screens through the videoUrl and analyzedId parameters
    // instead.
    NavHost(
        navController = navController,
        startDestination =
            if (isAnalyzing) {
                "${NavigationRoute.AnalyzingSwing.ANALYZING_SWING_ROUTE}/{${NavigationRoute.AnalyzingSwing.ANALYZING_SWING_VIDEO_URL}}"
            } else {
                "${NavigationRoute.AnalyzedResult.ANALYZED_RESULT_ROUTE}/{${NavigationRoute.AnalyzedResult.ANALYZED_ID}}"
            },
    ) {
        // On completion the result id goes to the caller before onExit runs, so the caller already
        // has it when the flow closes.
        analyzingScreen(
            videoUrl = videoUrl,
            onCancelAnalyze = onExit,
            onCompleteAnalyze = {
                onCompleteAnalysis(it)
                onExit()
            },
            onErrorAnalyze = onAnalysisError,
        )

        // The player callback's three values are passed on by position as analysisId, contentType
        // and diagnoseId.
        analyzedResultScreen(
            defaultAnalyzedId = analyzedId,
            onBack = onExit,
            navigateToVideoPlayer = { video, data, id ->
                navController.navigateToAnalyzedVideo(video, data, id)
            },
        )

        // Back from the video player pops only one entry, while the other screens leave the whole
        // flow through onExit.
        analyzedVideoScreen(
            onBack = {
                navController.popBackStack()
            },
        )
    }
}

/**
 * An id of "42" gives the route "ANALYZED_RESULT/42".
 */
fun NavController.navigateToAnalyzedResult(analysisId: String) {
    // popBackStack runs while the options lambda is evaluated, so the current entry is removed
    // before the new route is pushed.
    navigate("${NavigationRoute.AnalyzedResult.ANALYZED_RESULT_ROUTE}/$analysisId") {
        // 분석 대기화면을 backstack 에서 제거
        popBackStack()
    }
}

fun NavController.navigateToAnalyzedVideo(
    analysisId: String,
    contentType: String,
    diagnoseId: String,
) {
    // For ("a1", "swing", "d9") this yields "ANALYZED_VIDEO/a1/swing/d9", with each value inserted
    // as-is in that segment order.
    navigate("${NavigationRoute.AnalyzedVideo.ANALYZED_VIDEO_ROUTE}/$analysisId/$contentType/$diagnoseId")
}
