/*
 * Shows an image with drawings layered over it, using the inflated layout's image view and overlay
 * view. The first setDrawData builds one list of draws from its flags and frame bounds, and sends
 * pose, club path and per-frame error draws straight to the overlay. The other setDrawData loads a
 * bitmap from a URL with Glide, crops it around the box chosen for the frame, shows it, and draws
 * the list against that crop. No state is kept between calls besides the binding.
 */
package com.calvoto.ai.core.draw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.databinding.ImageWithOverlayViewBinding
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse

class ImageWithOverlay : RelativeLayout {

    val binding: ImageWithOverlayViewBinding
    var objectRectWidth = 0

    /**
     * Inflating with this as parent and attach set to true makes imgviewOverlay and overlayView
     * children of this layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ImageWithOverlayViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context) : this(context, null)

    fun setDrawData(
        sourceWidth: Int,
        sourceHeight: Int,
        drawList: List<Draw>,
        guideLineDraws: List<Draw>,
        isDrawLineEnabled: Boolean = false,
        isBaseLineEnabled: Boolean = false,
        aiPerson: AIPerson? = null,
        frameIndex: Int = -1,
        clubPathDraw: SwingAnalysisVideoResponse.Data.ClubPathDraw? = null,
        frameDraws: List<SwingAnalysisVideoResponse.Data.FrameDraw> = emptyList(),
        boxWidth: Int = 0,
        startFrame: Int = -1,
        endFrame: Int = -1,

        ) {

        // Pending overlay callbacks are cleared first, so each call starts from this frame's data.
        binding.overlayView.removeCallbacks()
        val pinHoleList = mutableListOf<Draw>()

        // Guide lines depend only on isBaseLineEnabled and are drawn even when isDrawLineEnabled
        // is false.
        if (isBaseLineEnabled) {
            pinHoleList.addAll(guideLineDraws)
        }

        if (isDrawLineEnabled) {
            aiPerson?.let {
                binding.overlayView.drawPose(
                    sourceWidth,
                    sourceHeight,
                    it,
                    boxWidth
                )
            }

            // startFrame == -1 means the draws are shown on every frame after the first
            if (frameIndex > 0) {
                // Otherwise the range is inclusive at both ends: with startFrame 10 and endFrame
                // 20, frames 10 to 20 get drawList. Frame 0 never does, even when it lies in that
                // range.
                if (startFrame == -1) {
                    pinHoleList.addAll(drawList)
                } else if (startFrame <= frameIndex && frameIndex <= endFrame) {
                    pinHoleList.addAll(drawList)
                }
            }

            // frameIndex is used directly as an index into pathFrames, so it must be below that
            // list's size.
            if (frameIndex >= 0 && clubPathDraw != null) {
                PathDraw.drawFrame(
                    sourceWidth,
                    sourceHeight,
                    clubPathDraw.pathFrames[frameIndex],
                    binding.overlayView,
                    PathDraw.convertDrawPathItemColor(clubPathDraw)
                )
            }

            if (frameIndex >= 0 && frameDraws.isNotEmpty()) {
                val frameErrorDraws =
                    frameDraws.filter { item -> item.frameIndex == frameIndex }

                // Each matching item is drawn in its own call, and items with null or empty draws
                // are skipped.
                frameErrorDraws.forEach { item ->
                    if (!item.draws.isNullOrEmpty()) {
                        binding.overlayView.drawError(sourceWidth, sourceHeight, item.draws)
                    }
                }
            }
        }

        // The combined list is drawn last in a single call. It is empty when both flags are false.
        binding.overlayView.drawError(sourceWidth, sourceHeight, pinHoleList)
    }

    fun removeDrawCallbacks() {
        binding.overlayView.removeCallbacks()
    }

    /**
     * Forwards its arguments unchanged to setImage.
     */
    fun setDrawData(
        viewWidth: Int,
        viewHeight: Int,
        imageUrl: String,
        drawList: List<Draw>,
        boxes: List<List<Int>>,
        frameIndex: Int = 0
    ) {
        setImage(viewWidth, viewHeight, imageUrl, drawList, boxes, frameIndex)
    }

    // Loads the image as a bitmap, then crops it and draws the overlay on it
    fun setImage(
        viewWidth: Int,
        viewHeight: Int,
        imageUrl: String,
        drawList: List<Draw>,
        boxes: List<List<Int>>,
        frameIndex: Int = 0
    ) {
        // Loading is asynchronous, so the crop and drawing happen later in onResourceReady. If the
        // load fails, nothing here changes the view.
        Glide.with(context).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                cropImage(
                    viewWidth,
                    viewHeight,
                    resource,
                    drawList,
                    boxes,
                    frameIndex
                )
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    fun cropImage(
        viewWidth: Int,
        viewHeight: Int,
        sourceBitmap: Bitmap,
        drawList: List<Draw>,
        boxes: List<List<Int>>,
        frameIndex: Int = 0
    ) {
        // The recognition for this frame is taken from the box list. Both the crop and the overlay
        // use it.
        val recognition = Recognition.getRecognitionFromBox(boxes, frameIndex)

        val croppedBitmap =
            CropHelper.getCroppedBitmapFillWidth(
                viewWidth,
                viewHeight,
                sourceBitmap,
                recognition
            )
        binding.imgviewOverlay.setImageBitmap(croppedBitmap)
        // The crop width comes from the same view size, bitmap and recognition as the crop itself,
        // so the overlay lines up with the shown bitmap.
        val croppedRectWidth =
            CropHelper.getCroppedRectWidth(viewWidth, viewHeight, sourceBitmap, recognition)

        binding.overlayView.drawErrorWithCrop(
            croppedRectWidth,
            croppedBitmap,
            recognition,
            drawList
        )
    }
}
