package com.calvoto.ai.core.analysis.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * 어드레스 객체
 * @property location 객체의 좌표
 * @property score Top1 clss confidence score
 * @property label 객체의 텍스트 라벨 (BodyPart 설정)
 */
data class AddressObject(
    var location: RectF,
    var score: Float,
    var label: String,
    var index: Int = 0,
    var isFront: Boolean = true
) :
    Parcelable {
    companion object {
        const val MODEL_INPUT_SIZE = 224
        const val MINIMUM_CONFIDENCE = 0.9f

        @JvmField
        val CREATOR: Parcelable.Creator<AddressObject> = Creator()

        /**
         * Address 객체 위치 변환
         * @param rectF 객체의 좌표값
         * @param targetSize 타깃 사이즈
         * @return 타깃 사이즈에 배율을 곱한 RectF
         */
        fun convertPosition(rectF: RectF?, targetSize: Int): RectF {
            // Coordinates are scaled from the 224 model input to the target. For example, a target
            // of 448 gives a factor of 2, so a left of 50 becomes 100.
            val mappingFactor = targetSize / MODEL_INPUT_SIZE.toFloat()
            return RectF().apply {
                // A null input yields an all-zero RectF instead of failing.
                if (rectF != null) {
                    left = rectF.left * mappingFactor
                    right = rectF.right * mappingFactor
                    top = rectF.top * mappingFactor
                    bottom = rectF.bottom * mappingFactor
                }
            }
        }
    }

    class Creator : Parcelable.Creator<AddressObject> {
        override fun createFromParcel(parcel: Parcel): AddressObject {
            // The field order must match writeToParcel. A null rect or label read back throws
            // here.
            return AddressObject(
                parcel.readParcelable<RectF>(AddressObject::class.java.classLoader)!!,
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AddressObject?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * No special objects in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes AddressObject to a Parcel.
     * @param parcel The Parcel to be written to.
     * @param flags The flags used for parceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)
        parcel.writeFloat(score)
        parcel.writeString(label)
        parcel.writeInt(index)
        // Parcel has no direct boolean write here, so isFront is stored as 1 or 0 and read back
        // with != 0.
        parcel.writeInt(if (isFront) 1 else 0)
    }
}
