/*
 * Works out crop rectangles around a recognition's box and moves that box and pose keypoints into
 * the cropped image's coordinates. getCroppedRect is the shared core: the getCroppedBitmap
 * variants cut the bitmap with it, and convertCropRecognition and convertPersonWithCrop recompute
 * it from their own bitmap and box. A mapped box or keypoint therefore lines up with a crop only
 * when both calls get the same inputs. The File variants decode the image again on every call.
 * getCroppedRectWidth is a separate full-width crop sized to a view, and the object holds no
 * state.
 */
package com.calvoto.ai.core.draw

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect

import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.KeyPoint
import com.calvoto.ai.core.analysis.model.Position
import com.calvoto.ai.core.analysis.model.Recognition

import java.io.File
import kotlin.math.max
import kotlin.math.min

object CropHelper {
    /**
     * recognitionFirstFrame 영역을 기준으로 frameFileBitmap에서 가로:세로 3:4 비율의 area 를 취함
     * 영역이 bitmap을 벗어나면 bitmap 전체 rect를 반환
     */
    fun getCroppedRect(frameFileBitmap: Bitmap, recognitionFirstFrame: Recognition): Rect {
        // The box height is truncated to Int before the 1.4 scale and capped at the bitmap height,
        // e.g. a 500.6-tall box in a 1080x1920 bitmap gives 700 and a width of 525. Because of
        // that cap, only a crop that is too wide can trigger the full-bitmap return below.
        val cropHeight = min(frameFileBitmap.height, ((recognitionFirstFrame.location.bottom - recognitionFirstFrame.location.top).toInt() * 1.4f).toInt())
        val cropWidth = (cropHeight / 4f * 3).toInt()
        if (cropHeight > frameFileBitmap.height || cropWidth > frameFileBitmap.width) {
            return Rect(
                0,
                0,
                frameFileBitmap.width,
                frameFileBitmap.height
            )
        }
        // The crop is centred on the box horizontally and clamped at 0, e.g. a box from 200 to 400
        // gives 300 - 262.5 = 37. A crop running past the right edge is shifted left, which stays
        // non-negative because the width was already checked to fit.
        var x1 = max(((recognitionFirstFrame.location.left + recognitionFirstFrame.location.right) / 2f - cropWidth / 2f).toInt(), 0)
        if (x1 + cropWidth > frameFileBitmap.width) {
            x1 = frameFileBitmap.width - cropWidth
        }

        // The crop's bottom is placed 40 px below the box bottom. h is the spare height beyond the
        // box and is used only in the first test below.
        val originYDiff = 40
        val h = cropHeight + originYDiff - (recognitionFirstFrame.location.bottom - recognitionFirstFrame.location.top)
        // With cropHeight 700 and a box from 600 to 1100 in a 1920-tall bitmap, h = 240 and 600 -
        // 120 = 480 > 0. Also 1140 - 700 = 440 >= 0 and 1140 <= 1920, so y1 = 440 and the crop
        // spans 440..1140.
        val y1 =
            if (recognitionFirstFrame.location.top - h / 2f <= 0f ||
                recognitionFirstFrame.location.bottom + originYDiff - cropHeight < 0f ||
                recognitionFirstFrame.location.bottom + originYDiff > frameFileBitmap.height
            )
                // If any of the three tests holds, the crop starts at the bitmap top: half the
                // spare height reaches above 0, the crop would start above 0, or the padded bottom
                // passes the bitmap bottom.
                0
            else
                (recognitionFirstFrame.location.bottom + originYDiff - cropHeight).toInt()

        return Rect().apply {
            left = x1
            right = x1 + cropWidth
            top = y1
            bottom = y1 + cropHeight
        }
    }

    /**
     * The !! throws if the file cannot be decoded. A rect that covers the whole bitmap returns the
     * decoded bitmap itself rather than a new one.
     */
    fun getCroppedBitmap(frameFile: File, recognitionFirstFrame: Recognition): Bitmap {
        val frameFileBitmap = BitmapFactory.decodeFile(frameFile.path)!!
        val croppedRect = getCroppedRect(frameFileBitmap, recognitionFirstFrame)
        if (croppedRect.width() == frameFileBitmap.width && croppedRect.height() == frameFileBitmap.height) {
            return frameFileBitmap
        }
        return Bitmap.createBitmap(
            frameFileBitmap,
            croppedRect.left,
            croppedRect.top,
            croppedRect.right - croppedRect.left,
            croppedRect.bottom - croppedRect.top
        )
    }

    /**
     * Works like the File variant but accepts a null box, for which the input bitmap is returned
     * as is.
     */
    fun getCroppedBitmap(frameFileBitmap: Bitmap, recognitionFirstFrame: Recognition?): Bitmap {
        if (recognitionFirstFrame == null) return frameFileBitmap
        val croppedRect = getCroppedRect(frameFileBitmap, recognitionFirstFrame)
        if (croppedRect.width() == frameFileBitmap.width && croppedRect.height() == frameFileBitmap.height) {
            return frameFileBitmap
        }
        // Bitmap.createBitmap rejects a zero width or height. A zero-height box gives cropHeight 0
        // and ends here, returning the full bitmap.
        if(croppedRect.right - croppedRect.left < 1 || croppedRect.bottom - croppedRect.top < 1) return frameFileBitmap
        return Bitmap.createBitmap(
            frameFileBitmap,
            croppedRect.left,
            croppedRect.top,
            croppedRect.right - croppedRect.left,
            croppedRect.bottom - croppedRect.top
        )
    }

    /**
     * Unlike getCroppedBitmap, this always calls createBitmap, even for a full-size rect, and has
     * no zero-size check.
     */
    fun getCroppedBitmapFillWidth(viewWidth : Int, viewHeight: Int, frameFileBitmap: Bitmap, recognitionFirstFrame: Recognition) : Bitmap {
        val croppedRect = getCroppedRectWidth(viewWidth, viewHeight, frameFileBitmap, recognitionFirstFrame)
        return Bitmap.createBitmap(
            frameFileBitmap,
            croppedRect.left,
            croppedRect.top,
            croppedRect.right - croppedRect.left,
            croppedRect.bottom - croppedRect.top
        )
    }

    fun getCroppedRectWidth(viewWidth : Int, viewHeight: Int, frameFileBitmap: Bitmap, recognitionFirstFrame: Recognition) : Rect {
        // A landscape bitmap yields its full rect; square and portrait bitmaps get the view-sized
        // height below.
        if(frameFileBitmap.height < frameFileBitmap.width) {
            return Rect(0,0,frameFileBitmap.width,frameFileBitmap.height)
        }
        // Keeps full width and matches the view's aspect ratio, e.g. a 1080x1350 view on a
        // 720-wide bitmap gives 900; a view taller than the bitmap keeps the bitmap's height.
        val cropHeight = min(frameFileBitmap.height.toFloat(), viewHeight * (frameFileBitmap.width / viewWidth.toFloat()))
        return Rect().apply {
            left = 0
            right = frameFileBitmap.width
            val heightCenter = (recognitionFirstFrame.location.top + recognitionFirstFrame.location.bottom) / 2f
            // Centred on the box vertically. When that overruns the bottom, the crop is anchored
            // to the bitmap bottom; when it overruns the top, to the bitmap top.
            if(heightCenter + cropHeight / 2f > frameFileBitmap.height) {
                bottom = frameFileBitmap.height
                top = (frameFileBitmap.height - cropHeight).toInt()
            } else {
                top = max(0, (heightCenter - cropHeight / 2f).toInt())
                bottom = (top + cropHeight).toInt()
            }
        }
    }

    /**
     * recognition이 원래 이미지에서 crop된 이미지를 기준으로 바뀜
     */
    fun convertCropRecognition(frameFile: File, recognitionFirstFrame: Recognition): Recognition {
        // Only id, title and confidence are copied; the location is then overwritten with the box
        // shifted into getCroppedRect's coordinates. It therefore matches a getCroppedBitmap crop
        // of the same image and box.
        val cropRecognition = Recognition(recognitionFirstFrame.id, recognitionFirstFrame.title, recognitionFirstFrame.confidence)

        val frameFileBitmap = BitmapFactory.decodeFile(frameFile.path)!!
        val croppedRect = getCroppedRect(frameFileBitmap, recognitionFirstFrame)

        val boxWidth = recognitionFirstFrame.location.right - recognitionFirstFrame.location.left
        val boxHeight = recognitionFirstFrame.location.bottom - recognitionFirstFrame.location.top

        // The box's offset inside the crop, e.g. box left 300 in a crop from 100 gives 200.
        val boxLeft = recognitionFirstFrame.location.left - croppedRect.left
        // When the crop is no taller than the box, the box is pinned to the crop top. Otherwise it
        // keeps its offset, e.g. top 600 in a crop starting at 440 gives 160, and the bottom
        // becomes 660.
        val boxTop = if (croppedRect.bottom - croppedRect.top > boxHeight) recognitionFirstFrame.location.top - croppedRect.top else 0f
        cropRecognition.location.apply {
            left = boxLeft
            right = boxLeft + boxWidth
            top = boxTop
            bottom = boxTop + boxHeight
        }

        return cropRecognition
    }


    /**
     * Applies the same mapping as the File variant, using the given bitmap's size instead of
     * decoding a file.
     */
    fun convertCropRecognition(frameBitmap: Bitmap, recognitionFirstFrame: Recognition): Recognition {
        val cropRecognition = Recognition(recognitionFirstFrame.id, recognitionFirstFrame.title, recognitionFirstFrame.confidence)

        val croppedRect = getCroppedRect(frameBitmap, recognitionFirstFrame)

        val boxWidth = recognitionFirstFrame.location.right - recognitionFirstFrame.location.left
        val boxHeight = recognitionFirstFrame.location.bottom - recognitionFirstFrame.location.top

        val boxLeft = recognitionFirstFrame.location.left - croppedRect.left
        val boxTop = if (croppedRect.bottom - croppedRect.top > boxHeight) recognitionFirstFrame.location.top - croppedRect.top else 0f
        cropRecognition.location.apply {
            left = boxLeft
            right = boxLeft + boxWidth
            top = boxTop
            bottom = boxTop + boxHeight
        }

        return cropRecognition
    }

    fun convertPersonWithCrop(frameFile: File, recognitionFirstFrame: Recognition, person: AIPerson): AIPerson {
        val frameFileBitmap = BitmapFactory.decodeFile(frameFile.path)!!
        val croppedRect = getCroppedRect(frameFileBitmap, recognitionFirstFrame)

        // Builds a new person with the original score and each keypoint shifted by the crop's left
        // and top. Keypoints outside the crop come out negative or past its size, because they are
        // not clamped.
        val result = AIPerson(score = person.score)
        val keyPoints: ArrayList<KeyPoint> = ArrayList()
        person.keyPoints.forEach {
            keyPoints.add(KeyPoint(it.bodyPart, Position(it.position.x - croppedRect.left, it.position.y - croppedRect.top), it.score))
        }
        result.keyPoints = keyPoints

        return result
    }

    /**
     * Applies the same keypoint shift as the File variant, using the given bitmap.
     */
    fun convertPersonWithCrop(frameFileBitmap: Bitmap, recognitionFirstFrame: Recognition, person: AIPerson): AIPerson {
        val croppedRect = getCroppedRect(frameFileBitmap, recognitionFirstFrame)

        val result = AIPerson(score = person.score)
        val keyPoints: ArrayList<KeyPoint> = ArrayList()
        person.keyPoints.forEach {
            keyPoints.add(KeyPoint(it.bodyPart, Position(it.position.x - croppedRect.left, it.position.y - croppedRect.top), it.score))
        }
        result.keyPoints = keyPoints

        return result
    }
}
