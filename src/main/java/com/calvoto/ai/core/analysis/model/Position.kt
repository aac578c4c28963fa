package com.calvoto.ai.core.analysis.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max

/**
 * 키포인트 좌표 (픽셀)
 * @property x x 좌표
 * @property y y 좌표
 */
data class Position(var x: Int = 0, var y: Int = 0) : Parcelable {

    /**
     * Maps a point of the detector's input square back onto the frame bitmap. The detector pads the
     * frame to a centred square of its longer side and resizes that to MODEL_INPUT_SIZE, so the
     * point is scaled up by side / MODEL_INPUT_SIZE and the padding is taken off: on a 1280x720
     * frame, (128, 128) becomes (640, 360).
     */
    fun convertPositionProjectionToBitmap(position: Position, bitmap: Bitmap): Position {
        val side = max(bitmap.width, bitmap.height)
        val ratio = side / MODEL_INPUT_SIZE.toFloat()
        return Position(
            (position.x * ratio - (side - bitmap.width) / 2).toInt(),
            (position.y * ratio - (side - bitmap.height) / 2).toInt()
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(x)
        dest.writeInt(y)
    }

    companion object {
        /** Side of the detector's square input, as PoseDraw.convertPosition assumes. */
        const val MODEL_INPUT_SIZE = 256

        @JvmField
        val CREATOR = object : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel) = Position(parcel.readInt(), parcel.readInt())

            override fun newArray(size: Int): Array<Position?> = arrayOfNulls(size)
        }
    }
}
