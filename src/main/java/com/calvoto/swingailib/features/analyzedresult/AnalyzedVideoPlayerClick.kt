/*
 * Adapts a two-argument click into a three-argument navigation call by putting the analysis id
 * from the captured UI state first.
 */
package com.calvoto.swingailib.features.analyzedresult

internal class AnalyzedVideoPlayerClick(
    private val state: AnalyzedResultViewModel.UiState,
    private val navigateToVideoPlayer: (String, String, String) -> Unit
) : (String, String) -> Unit {

    override fun invoke(contentType: String, diagnoseId: String) {
        // The state must be Success when this runs, or the cast throws ClassCastException.
        navigateToVideoPlayer(
            (state as AnalyzedResultViewModel.UiState.Success).data.analysisId,
            contentType,
            diagnoseId
        )
    }
}
