/*
 * Holds one detected keypoint, made of its body part, position and score, and flattens it into an
 * Android Parcel. The parcel order is a presence flag, then the part's enum name when present,
 * then the Position's own fields, then the score. Reading must follow exactly this order.
 */
package com.calvoto.ai.core.analysis.model

import android.os.Parcel
import android.os.Parcelable

data class KeyPoint(
    var bodyPart: BodyPart? = BodyPart.NOSE,
    var position: Position = Position(),
    var score: Float = 0.0f
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { i -> if (i == 0) null else BodyPart.valueOf(parcel.readString()!!) },
        Position.CREATOR.createFromParcel(parcel),
        parcel.readFloat()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing 0 with no name lets a null bodyPart survive the round trip.
        when (bodyPart) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeString(bodyPart?.name)
            }
        }
        position.writeToParcel(dest, flags)
        dest.writeFloat(score)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KeyPoint> {
            override fun createFromParcel(parcel: Parcel): KeyPoint {
                return KeyPoint(parcel)
            }

            override fun newArray(size: Int): Array<KeyPoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
