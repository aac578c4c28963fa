package com.calvoto.swingailib.components

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.calvoto.swingailib.components.views.NasmoPlayerView

/**
 * Plays videoUrl in a NasmoPlayerView, reports every frame the player shows and, once, that the
 * video is prepared. content is drawn over the video and gives the player its height. The player is
 * released when this leaves the composition.
 */
@Composable
fun SwingPlayer(
    videoUrl: String,
    onFrameChange: (NasmoPlayerView, Int) -> Unit,
    onVideoLoaded: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    val context = LocalContext.current
    val playerView = remember(videoUrl) {
        NasmoPlayerView(context).apply {
            onPlayStateChangeListener = { if (it == NasmoPlayerView.PlayerState.Prepared) onVideoLoaded() }
            setSource(Uri.parse(videoUrl))
        }
    }
    playerView.onDrawFrame = { onFrameChange(playerView, it) }
    DisposableEffect(playerView) {
        onDispose { playerView.destroy() }
    }
    Box(modifier = Modifier.fillMaxWidth()) {
        AndroidView(factory = { playerView }, modifier = Modifier.matchParentSize())
        content()
    }
}
