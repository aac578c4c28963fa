/*
 * Sealed states for video processing: in progress, and complete.
 */
package com.calvoto.ai.core.video

sealed class VideoProcessState {
    object PROCESSING_VIDEO : VideoProcessState()

    object PROCESS_VIDEO_COMPLETE : VideoProcessState()

}
