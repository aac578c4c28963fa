/*
 * A View that overlays result graphics by running canvas callbacks after its own drawing. Error
 * overlays from OverlayErrorDraw are appended to a synchronized list, while the pose, generic and
 * error slots each hold a single callback that runs only once isDrawCallBack is set. Adding,
 * drawing and clearing all lock on the view, so the list is never changed while a frame iterates
 * it. Most adders call postInvalidate, which is safe from background threads, to request a redraw.
 */
package com.calvoto.ai.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.Recognition
import com.calvoto.ai.core.draw.Draw
import com.calvoto.ai.core.draw.MovePoseDraw
import com.calvoto.ai.core.draw.PoseDraw

/**
 * 자세 결과를 그려주는 AR 를 담당하는 클래스
 */
open class OverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    val TAG: String = this.javaClass.name

    var callbackPose: ((Canvas) -> Unit)? = null
    var callback: ((Canvas) -> Unit)? = null
    var drawErrorCallBack: ((Canvas) -> Unit)? = null

    /**
     * Callbacks accumulate: every drawError or addDrawCallBack call appends one, and they all run
     * each frame until removeCallbacks clears them.
     */
    private val callbacks = mutableListOf<(Canvas) -> Unit>()

    /**
     * @ Synchronized
     * Multi-Thread 환경에서 공유자원을 하나의 Thread 에서만 접근가능하게 하여 데이터 정합성 문제를 해결
     */
    @Synchronized
    fun addCallbacks(callBack: (Canvas) -> Unit) {
        callbacks.add(callBack)
    }

    @Synchronized
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The three single-slot callbacks are gated by the flag, while the list below runs on
        // every frame whether or not the flag is set.
        if (isDrawCallBack) {
            callbackPose?.invoke(canvas)
            callback?.invoke(canvas)
            drawErrorCallBack?.invoke(canvas)
        }
        callbacks.forEach { it.invoke(canvas) }
    }

    var isDrawCallBack = false

    /**
     * @param drawCallBack 결과 표출을 위한 callback
     */
    fun addDrawCallBack(drawCallBack: (Canvas) -> Unit) {
        isDrawCallBack = true
        addCallbacks(drawCallBack)
        postInvalidate()
    }

    var pointRadius: Float = MovePoseDraw.DOT_RADIUS

    var poseDraw = PoseDraw()

    /**
     * drawList 의 항목을 그리는 callback 추가
     */
    fun drawError(sourceWidth: Int, sourceHeight: Int, drawList: List<Draw>) {
        isDrawCallBack = true
        // A fresh drawer per call gives each draw list its own ratios and crop state, captured by
        // the returned lambda.
        val drawError = OverlayErrorDraw(pointRadius)
        drawError.setSourceSize(sourceWidth, sourceHeight)
        addCallbacks(drawError.drawError(drawList))
        postInvalidate()
    }

    fun drawError(sourceWidth: Int, sourceHeight: Int, drawList: List<Draw>, cropRect: Rect) {
        isDrawCallBack = true
        val drawError = OverlayErrorDraw(pointRadius, cropRect)
        drawError.setSourceSize(sourceWidth, sourceHeight)
        addCallbacks(drawError.drawError(drawList))
        postInvalidate()
    }

    /**
     * aiPerson 좌표 표출
     */
    fun drawPose(sourceWidth: Int, sourceHeight: Int, aiPerson: AIPerson, boxWidth: Int) {
        // The pose callback replaces any earlier one and no invalidate is posted here, so it
        // appears on the next redraw of the view.
        isDrawCallBack = true
        poseDraw.objectRectWidth = boxWidth
        callbackPose = { canvas ->
            poseDraw.draw(canvas, aiPerson, sourceWidth, sourceHeight, true)
        }
    }

    fun resetDraw() {

    }

    fun drawErrorWithCrop(cropRect: Rect, croppedBitmap: Bitmap, recognition: Recognition, drawList: List<Draw>) {
        // The cropped bitmap's size is the source size, and cropRect shifts full-frame coordinates
        // into the crop before they are scaled.
        drawError(croppedBitmap.width, croppedBitmap.height, drawList, cropRect)
    }

    /**
     * drawErrorCallBack and isDrawCallBack are left unchanged. Synchronized with draw, like
     * addCallbacks.
     */
    @Synchronized
    fun removeCallbacks() {
        callbacks.clear()
        callback = null
        callbackPose = null
        postInvalidate()
    }
}
