/*
 * Plays a video clip through an ExoPlayer instance inside this layout and turns each rendered
 * frame's presentation time into a 30 fps frame index that is handed to the onDrawPose and
 * onDrawFrame callbacks. setSource builds a fresh player, attaches the state listener and restarts
 * the seek-bar timer before preparing the cached media source. The first READY after that reports
 * Prepared, rewinds and starts playback, while READY also records duration and video size. An
 * optional start/end frame window makes playback loop. A timer coroutine keeps an attached SeekBar
 * in step with the position, and dragging that bar seeks the player instead.
 */
package com.calvoto.swingailib.components.views

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.view.OverlayView
import com.calvoto.swingailib.databinding.NasmoPlayerViewBinding
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class NasmoPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    private val TAG = javaClass.name
    /**
     * Parent of the seek-bar timer coroutine; once destroy cancels it, launches under it no longer
     * run, so the timer stays off until this var holds a new job.
     */
    var jobTimer: CompletableJob = SupervisorJob()
    val binding: NasmoPlayerViewBinding = NasmoPlayerViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private var boxes: List<List<Int>>? = null

    var exoPlayer: SimpleExoPlayer? = null
    /**
     * Cleared by setPlayer and set by the first delayed READY handler, so the Prepared callback
     * and autoplay happen once per player.
     */
    var isPreparedCall = false
    /**
     * True only while the user drags the seek bar; it stops the timer from overwriting progress
     * and lets onProgressChanged seek.
     */
    var isProgressStartTrackingTouch = false
    /**
     * Milliseconds, taken from the player on each READY and 0 before that.
     */
    var duration = 0L

    private var poseList: List<AIPerson> = emptyList()

    var onDrawPose: ((index: Int) -> Unit)? = null
    var onDrawFrame: ((index: Int) -> Unit)? = null
    var onTimeListener: ((time: Long) -> Unit)? = null

    var sourceWidth: Int = 0
    var sourceHeight: Int = 0
    private var seekBar: SeekBar? = null


    /**
     * -1 means no loop window; looping needs endFrameIndex above 0.
     */
    var startFrameIndex = -1
    var endFrameIndex = -1
    var isInfinityPlay = true


    /**
     * index is a divisor of normal speed, so X4 plays at 1/4 speed in setSpeed.
     */
    enum class PlaySpeed(val index: Int) {
        X1(1),
        X2(2), X4(4), X8(8), X16(16);

        /**
         * Cycles X1, X2, X4, X8 and back to X1; X16 also maps to X1.
         */
        fun next(): PlaySpeed {
            return when (this.index) {
                1 -> X2
                2 -> X4
                4 -> X8
                8 -> X1
                else -> X1
            }

        }
    }

    var onPlayStateChangeListener: (state: PlayerState) -> Unit = {}

    private fun setPlayer() {
        // Drops any earlier player so that repeated setSource calls do not keep it running; the
        // new one reports Prepared and starts on its own first READY.
        exoPlayer?.release()
        isPreparedCall = false
        val renderersFactory: RenderersFactory = DefaultRenderersFactory(context)
            .setEnableAudioTrackPlaybackParams(true)
        exoPlayer = SimpleExoPlayer.Builder(context, renderersFactory).build()
        binding.playerview.let {
            it.setKeepContentOnPlayerReset(true)
            it.player = exoPlayer
            it.useController = false
        }
        exoPlayer?.setVideoFrameMetadataListener { presentationTimeUs, releaseTimeNs, format, mediaFormat ->
            val currentFrame = ((presentationTimeUs / 1000.0f) / 1000.0f) * 30
            if (endFrameIndex > 0 && currentFrame >= endFrameIndex) {
                exoPlayer?.let {
                    // post moves the seek back onto the view's UI thread; for example with window
                    // 30..60, reaching frame 60 jumps to 1000 ms and plays on.
                    post {
                        it.seekTo(frameToTime(startFrameIndex))
                        it.play()
                    }
                }
            }
            // Rounds the float index so callbacks get whole frames, e.g. 44.97 becomes 45.
            onFrameListener(currentFrame.roundToInt())
        }

    }

    /**
     * Order matters: the listener and the timer need the player that setPlayer has just created.
     */
    fun initalize() {
        setPlayer()
        setPlayerListener()
        startTimer()
    }

    fun destroy() {
        jobTimer.cancel()
        exoPlayer?.release()
    }

    private var recognitionObjectFirstFrame: Recognition? = null

    fun setPoseInfo(poseList: List<AIPerson>, recognition: Recognition?) {
        this.poseList = poseList
        this.recognitionObjectFirstFrame = recognition
        // Draws frame 0 at once so the first pose shows before playback; the other overload
        // converts keypoint lists and draws nothing.
        drawPose(0)
    }

    fun setPoseInfo(kps: List<List<Int>>, boxes: List<List<Int>>) {
        this.poseList = AIPerson.convertKpssToPerson(kps)
        this.boxes = boxes
    }

    fun getBoxes(): List<List<Int>>? {
        return boxes
    }

    fun setBoxes(boxes: List<List<Int>>?) {
        this.boxes = boxes
    }

    fun setFrameInterval(startFrameIndex: Int, endFrameIndex: Int) {
        this.startFrameIndex = startFrameIndex
        this.endFrameIndex = endFrameIndex
        // Jumps straight to the window start; the frame metadata listener then loops back whenever
        // endFrameIndex is reached.
        exoPlayer?.seekTo(frameToTime(startFrameIndex))
    }

    fun resetInterval() {
        startFrameIndex = -1
        endFrameIndex = -1
    }

    // Frame index to position in ms at 30 fps
    fun frameToTime(frame: Int): Long {
        // For example frame 45 gives 1000 * 45 / 30 = 1500 ms.
        return (1000f * frame / 30).toLong()
    }

    fun onFrameListener(index: Int) {
        drawPose(index)
        drawFrame(index)
    }

    fun setDrawInfoInit() {
        recognitionObjectFirstFrame?.let { rec ->
            val width = rec.location.right - rec.location.left
            val yDiff = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4.5f, Resources.getSystem().displayMetrics
            )
        }
    }

    fun drawPose(index: Int) {
        onDrawPose?.invoke(index)
    }

    fun drawFrame(index: Int) {
        onDrawFrame?.invoke(index)
    }

    fun setSource(uri: Uri) {
        // Each call replaces the player, listener and timer, so setSource also works to load a new
        // clip.
        initalize()
        val mediaItem = MediaItem.fromUri(uri)
        val factory: DataSource.Factory = CacheDataSourceFactory(
            context,
            (100 * 1024 * 1024).toLong(),  // 최대 캐시 크기 (100 MB)
            (5 * 1024 * 1024).toLong() // 최대 한 파일 크기 (5 MB)
        )
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)

        exoPlayer?.setMediaSource(mediaSource)

        exoPlayer?.prepare()
    }

    fun isPlaying() = exoPlayer?.isPlaying ?: false

    fun stop() = exoPlayer?.stop()

    /**
     * Pauses first so the step lands on a still frame; the default 100 ms is about three frames at
     * 30 fps.
     */
    fun back(moveAmount: Long = 100) {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            }
            it.seekTo(it.currentPosition - moveAmount)
        }
    }

    fun forward(moveAmount: Long = 100) {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            }
            it.seekTo(it.currentPosition + moveAmount)
        }
    }

    fun getContentPosition(): Long = exoPlayer?.contentPosition ?: 0L

    fun togglePlay() {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.pause()
                // The callback reports the state just requested, not one confirmed by the player.
                onPlayStateChangeListener.invoke(PlayerState.Pause)
            } else {
                it.play()
                onPlayStateChangeListener.invoke(PlayerState.Playing)
            }
        }
    }

    var onPlayerDurationListener: (duration: Long) -> Unit = {}

    fun setPlayerListener() {
        exoPlayer?.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
                Log.e(TAG, "onEvents ${events}")
                // Runs on every event batch and reports the last stored duration, held at 0 or
                // above.
                onPlayerDurationListener.invoke(duration.coerceAtLeast(0))
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)
                Log.e(TAG, "onIsLoadingChanged ${isLoading}")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    Player.STATE_READY -> {
                        // The 200 ms delay runs the one-time block after the duration and size
                        // below are stored; togglePlay then starts playback because the player is
                        // paused, sending Playing.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (!isPreparedCall) {
                                onPlayStateChangeListener.invoke(PlayerState.Prepared)
                                binding.playerview.visibility = View.VISIBLE
                                isPreparedCall = true
                                Log.e(TAG, "isPreparedCall ${isPreparedCall}")
                                exoPlayer?.seekTo(0)
                                togglePlay()
                            }
                        }, 200)

                        duration = exoPlayer?.duration ?: 0
                        sourceWidth = exoPlayer?.videoFormat?.width ?: 0
                        sourceHeight = exoPlayer?.videoFormat?.height ?: 0
                    }
                    Player.STATE_ENDED -> {
                        // With isInfinityPlay the player keeps its play request, so the seek to 0
                        // restarts the clip; otherwise it pauses first and waits at the start.
                        if (!isInfinityPlay) {
                            exoPlayer?.pause()
                        }
                        exoPlayer?.seekTo(0)
                    }

                }
            }
        });
    }

    fun startTimer() {
        // Polls every 5 ms and pushes the position to the seek bar on the main thread, skipping
        // while the user drags. It stops when the next startTimer replaces it or destroy() cancels
        // jobTimer.
        jobTimer.cancelChildren()
        CoroutineScope(Dispatchers.Main + jobTimer).launch {
            withContext(Dispatchers.IO) {
                delay(5)
                while (true) {
                    if (!isProgressStartTrackingTouch) {
                        withContext(Dispatchers.Main) {
                            updateSeekBar()
                        }
                    }
                    delay(5)
                }
            }
        }
    }

    fun setPlayerSeekBar(seekBar: SeekBar) {
        this.seekBar = seekBar
        this.seekBar?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBarParam: SeekBar?,
                progress: Int,
                fromUser: Boolean,
            ) {
                // updateSeekBar also sets progress, so this check stops timer updates from turning
                // into seeks.
                if (isProgressStartTrackingTouch) {
                    // Long math before dividing keeps precision; for example duration 3000 ms,
                    // progress 50 and max 100 seek to 1500 ms.
                    val progressPosition = (duration * progress / seekBar.max)
                    exoPlayer?.seekTo(progressPosition)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isProgressStartTrackingTouch = true
                // Clears the loop window so the frame listener does not pull the position back
                // while the user drags.
                resetInterval()
                exoPlayer?.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isProgressStartTrackingTouch = false
            }
        });
    }

    fun updateSeekBar() {
        seekBar?.let { seekBar ->
            val currentPosition = exoPlayer?.currentPosition?.toFloat() ?: 0f
            // For example position 1500 ms of 3000 ms with max 100 gives 50. While duration is
            // still 0 the result is NaN or infinity; toInt maps these to 0 or Int.MAX_VALUE, and
            // SeekBar clamps progress to its range.
            val convertPercent = (currentPosition / duration.toFloat()) * seekBar.max.toFloat()
            Log.e(TAG, "convertPercent ${convertPercent}")
            seekBar.progress = convertPercent.toInt()
        }
    }


    private var playSpeed = PlaySpeed.X1

    fun setSpeed(value: PlaySpeed) {
        // Only a change of speed reaches the player; X16 maps to 0.0625, i.e. 1/16 of normal
        // speed.
        if (playSpeed != value) {
            playSpeed = value
            val speed = when (value.index) {
                16 -> 0.0625f
                8 -> 0.125f
                4 -> 0.25f
                2 -> 0.5f
                1 -> 1f
                else -> 1f
            }
            Log.e(TAG, "setSpeed ${value.index}")
            exoPlayer?.setPlaybackSpeed(speed)
        }
    }

    fun getCurrentSpeed() = playSpeed


    val overlayView: OverlayView get() = binding.overlayView

    fun pause() {}

    /**
     * States sent through onPlayStateChangeListener: Prepared once per player, then Playing or
     * Pause on each togglePlay.
     */
    sealed class PlayerState {
        data object Prepared : PlayerState()
        data object Playing : PlayerState()
        data object Pause : PlayerState()
    }
}
