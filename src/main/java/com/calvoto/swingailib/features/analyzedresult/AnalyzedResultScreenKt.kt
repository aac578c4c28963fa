package com.calvoto.swingailib.features.analyzedresult

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.calvoto.swingailib.R
import com.calvoto.swingailib.components.AppError
import com.calvoto.swingailib.components.FullScreenLoading
import com.calvoto.swingailib.components.GlobalTopBar

// Registers the analyzed result route; the analyzed id argument is optional and falls back to the given default.
fun NavGraphBuilder.analyzedResultScreen(
    defaultAnalyzedId: String?,
    onBack: () -> Unit,
    navigateToVideoPlayer: (url: String, id: String, thumb: String) -> Unit,
) = composable(
    "ANALYZED_RESULT/{ANALYZED_ID}",
    arguments = listOf(
        navArgument("ANALYZED_ID") {
            type = NavType.StringType
            defaultValue = defaultAnalyzedId
            // Must stay nullable, since the default id may be null and a non-nullable string
            // argument cannot take a null default.
            nullable = true
        }
    )
) {
    AnalyzedResultScreen(onBack = onBack, navigateToVideoPlayer = navigateToVideoPlayer)
}

// Shows loading, content or error depending on the view model's state.
@Composable
fun AnalyzedResultScreen(
    viewModel: AnalyzedResultViewModel = hiltViewModel(),
    onBack: () -> Unit,
    navigateToVideoPlayer: (url: String, id: String, thumb: String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()

    // System back goes through the same onBack as the top bar.
    BackHandler {
        onBack()
    }
    Scaffold(topBar = { GlobalTopBar(stringResource(R.string.analysis), onBack) }, containerColor = Color.White) {
        // Scaffold padding keeps the content clear of the top bar.
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(it)) {
            // Copying the delegated state into a local lets the branches smart-cast it; any state
            // outside these three renders nothing.
            when (val state = uiState) {
                is AnalyzedResultViewModel.UiState.Loading -> {
                    FullScreenLoading()
                }
                is AnalyzedResultViewModel.UiState.Success -> {

                    // A tap leads to the player only when the result has an id; with a null id it
                    // does nothing.
                    AnalyzedResultContent(data = state.data) { url, thumb ->
                        state.data.id?.let { id ->
                            navigateToVideoPlayer(url, id, thumb)
                        }
                    }
                }
                is AnalyzedResultViewModel.UiState.Error -> {
                    AppError(message = state.message)
                }
                else -> {

                }
            }

        }

    }
}
