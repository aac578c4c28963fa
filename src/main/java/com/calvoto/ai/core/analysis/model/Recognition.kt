/*
 * Carries one detection box with its id, title, confidence, type and optional AddressObject, and
 * writes it to an Android Parcel field by field. The parcel constructor reads the fields back in
 * the same order writeToParcel writes them, so a new field must go at the same point in both.
 * getRecognitionFromBox builds a person result from a list of integer boxes.
 */
package com.calvoto.ai.core.analysis.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * A detection result describing what was recognized and where.
 */
class Recognition(
    val id: String,
    val title: String?,
    val confidence: Float,
    var location: RectF = RectF(),
    var type: TYPE = TYPE.ADDRESS_DETECTOR,
    var addressObject: AddressObject? = null
) : Parcelable {

    enum class TYPE {
        ADDRESS_DETECTOR,
    }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readFloat(),
        parcel.readParcelable<RectF>(Recognition::class.java.classLoader)!!,
        TYPE.valueOf(parcel.readString()!!),
        parcel.readInt().let { i -> if (i == 0) null else AddressObject.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeFloat(confidence)
        parcel.writeParcelable(location, flags)
        parcel.writeString(type.name)
        // The 0/1 flag comes before the AddressObject's fields, which are written inline without a
        // class name and read back through its CREATOR.
        when (addressObject) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                addressObject?.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Recognition> {
            override fun createFromParcel(parcel: Parcel): Recognition {
                return Recognition(parcel)
            }

            override fun newArray(size: Int): Array<Recognition?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * frameIndex is 1-based, so frameIndex 1 reads boxes[0] and frameIndex 0 throws
         * IndexOutOfBoundsException. Each box is read as left, top, right, bottom, so [10, 20,
         * 110, 220] becomes RectF(10, 20, 110, 220) with confidence 1 and the default type.
         */
        fun getRecognitionFromBox(boxes: List<List<Int>>, frameIndex: Int): Recognition {
            val box = boxes[frameIndex-1]

            val boundBox = RectF(box[0].toFloat(), box[1].toFloat(), box[2].toFloat(), box[3].toFloat())
            return Recognition("person", "person", 1f, boundBox)
        }
    }
}
