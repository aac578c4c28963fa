package com.calvoto.ai.core.analysis.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.max

/**
 * 사람 객체 (키포인트의 모음 객체)
 * @property keyPoints 키포인트의 모음
 * @property score 객체의 점수
 * @property pose 포즈
 */
class AIPerson(var keyPoints: List<KeyPoint> = listOf(), var score: Float = 0f, var pose: Int = -1) :
    Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AIPerson> = Creator()

        /**
         * 사람 클래스를 키 포인트 클래스로 변환
         * @param aiPeople 사람 리스트
         * @return 각 사람의 키포인트 좌표(x, y)만 추출한 리스트
         */
        fun convertPersonToKps(aiPeople: List<AIPerson>): List<List<Int>> {
            // Every person is read with the first person's keypoint count, so each later person
            // needs at least that many keypoints or indexing throws; extra keypoints are dropped.
            if (aiPeople.isNotEmpty()) {
                val bodyPartSize = aiPeople[0].keyPoints.size

                val kpList = mutableListOf<List<Int>>()
                for (i in aiPeople.indices) {
                    val kp = aiPeople[i]
                    val kpListItem = mutableListOf<Int>()
                    // The output per person is flat as x0, y0, x1, y1, and so on, which
                    // convertKpsToPerson reads back.
                    for (j in 0 until bodyPartSize) {
                        kpListItem.add(kp.keyPoints[j].position.x)
                        kpListItem.add(kp.keyPoints[j].position.y)
                    }
                    kpList.add(kpListItem)
                }
                return kpList
            } else {
                return listOf()
            }
        }

        /**
         * 키포인트 클래스 변환 함수
         * @param kpss 키포인트 리스트
         * @return 키포인트 변수를 사람에 변환한 리스트
         */
        fun convertKpssToPerson(kpss: List<List<Int>>): List<AIPerson> {
            val person = mutableListOf<AIPerson>()
            if (kpss.isNotEmpty()) {
                for (i in kpss.indices) {
                    person.add(convertKpsToPerson(kpss[i]))
                }
            }
            return person
        }

        /**
         * 키 포인트 리스트를 사람 클래스로 변환
         * @param kps 키포인트 리스트
         * @return 변환된 AIPerson list
         */
        fun convertKpsListToPerson(kps: List<List<Int>>): List<AIPerson> {
            val person = mutableListOf<AIPerson>()
            if (kps.isNotEmpty()) {
                for (i in kps.indices) {
                    person.add(convertKpsToPerson(kps[i]))
                }
            }
            return person
        }

        /**
         * 키 포인트 변수를 AIPerson 변수로 변환
         * @param kps 리스트로 변환된 키포인트
         * @return 변환된 AIPerson
         */
        fun convertKpsToPerson(kps: List<Int>): AIPerson {
            val keyPoints = mutableListOf<KeyPoint>()
            // The list must have an even length, or kps[i + 1] runs past the end. For example,
            // [10, 20, 30, 40] gives keypoints (10, 20) and (30, 40), with score 0 and pose -1.
            for (i in kps.indices step 2) {
                keyPoints.add(KeyPoint(position = Position(kps[i], kps[i + 1])))
            }
            return AIPerson(keyPoints)
        }
    }

    /**
     * Reads AIPerson from a Parcel based on [keyPoints], [score], and [pose].
     */
    class Creator : Parcelable.Creator<AIPerson> {
        override fun createFromParcel(parcel: Parcel): AIPerson {
            // Arguments are evaluated left to right, so this reads the count, then the keypoints,
            // then score, then pose, in the order writeToParcel writes them.
            return AIPerson(
                mutableListOf<KeyPoint>().apply {
                    repeat(parcel.readInt()) {
                        add(KeyPoint.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readFloat(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AIPerson?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 사람으로부터 Recognition 변환
     * @param direction 포즈의 정면 여부 (null 이면 pose 값으로 판단)
     * @return 키포인트 영역의 객체 정보(Recognition)
     */
    fun convertPersonToRecognition(direction: Boolean? = null): Recognition {
        // With no keypoints there is no box, so the result carries no location. Otherwise the list
        // must hold every BodyPart index used below.
        if (keyPoints.isEmpty()) {
            return Recognition("Error", "", 0f)
        }

        val rect: RectF
        // An explicit direction overrides the pose; otherwise only a pose above 7 counts as front.
        val isFront = direction ?: (pose > 7)
        val bodyPartType: BodyPartType = BodyPartType.WithShaft
        val width: Int
        val height: Int

        val centerX: Int
        val centerY: Float
        // For example, ankles at x 100 and 200 give a width of 120 and a centre x of 150. The
        // height runs from the crown to the lower little toe, which is the larger y.
        if (isFront) {
            // 정면으로 분석된 경우
            width = (abs(
                keyPoints[BodyPart.RIGHT_ANKLE.getPosition(bodyPartType)].position.x -
                    keyPoints[BodyPart.LEFT_ANKLE.getPosition(bodyPartType)].position.x
            ) * 1.2f).toInt()

            height = (abs(
                max(
                    keyPoints[BodyPart.LEFT_LITTLE_TOE.getPosition(bodyPartType)].position.y,
                    keyPoints[BodyPart.RIGHT_LITTLE_TOE.getPosition(bodyPartType)].position.y
                ) -
                    keyPoints[BodyPart.CROWN.getPosition(bodyPartType)].position.y
                ) * 1.1f).toInt()

            centerX =
                ((keyPoints[BodyPart.RIGHT_ANKLE.getPosition(bodyPartType)].position.x +
                    keyPoints[BodyPart.LEFT_ANKLE.getPosition(bodyPartType)].position.x) /
                    2.0f).toInt()
            centerY = (keyPoints[BodyPart.RIGHT_HIP.getPosition(bodyPartType)].position.y +
                keyPoints[BodyPart.LEFT_HIP.getPosition(bodyPartType)].position.y) /
                2.0f
        } else {
            width = (abs(
                keyPoints[BodyPart.CROWN.getPosition(bodyPartType)].position.x -
                    keyPoints[BodyPart.RIGHT_HIP.getPosition(bodyPartType)].position.x
            ) * 1.4f).toInt()

            height = (abs(
                keyPoints[BodyPart.RIGHT_HILL.getPosition(bodyPartType)].position.y -
                    keyPoints[BodyPart.CROWN.getPosition(bodyPartType)].position.y
            ) * 1.1f).toInt()

            val outSize = abs(
                keyPoints[BodyPart.LEFT_SHOULDER.getPosition(bodyPartType)].position.x -
                    keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(bodyPartType)].position.x
            ) / 6.0f
            val inSize = abs(
                keyPoints[BodyPart.RIGHT_KNEE.getPosition(bodyPartType)].position.y -
                    keyPoints[BodyPart.RIGHT_HIP.getPosition(bodyPartType)].position.y
            ) / 5.0f
            // 어깨 중심과 더 왼쪽 발목의 중간 지점에서 outSize 만큼 이동
            centerX = ((
                (keyPoints[BodyPart.LEFT_SHOULDER.getPosition(bodyPartType)].position.x +
                    keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(bodyPartType)].position.x) /
                    2.0f +
                    (
                        if (keyPoints[BodyPart.RIGHT_ANKLE.getPosition(bodyPartType)].position.x <= keyPoints[BodyPart.LEFT_ANKLE.getPosition(bodyPartType)].position.x) {
                            keyPoints[BodyPart.RIGHT_ANKLE.getPosition(bodyPartType)].position.x
                        } else {
                            keyPoints[BodyPart.LEFT_ANKLE.getPosition(bodyPartType)].position.x
                        }
                        )
                ) / 2.0f +
                outSize)
                .toInt()
            centerY = keyPoints[BodyPart.LEFT_HIP.getPosition(bodyPartType)].position.y + inSize
        }

        // centerY is truncated to an integer before the half height is applied.
        rect = RectF(
            centerX - width / 2.0f,
            centerY.toInt() - height / 2.0f,
            centerX + width / 2.0f,
            centerY.toInt() + height / 2.0f
        )

        // The pose is stored as the index, and the score is set to the maximum float.
        val addressObject = AddressObject(rect, Float.MAX_VALUE, "address", pose, isFront)
        return Recognition(
            "person",
            "person",
            1f,
            rect,
            addressObject = addressObject
        )
    }

    /**
     * 객체 스코어
     * @return 키포인트들 평균 점수
     */
    fun getKeyPointAvg(): Float {
        var avg = 0f
        keyPoints.forEach {
            avg += it.score
        }
        // An empty list gives 0 / 0, which is NaN.
        return avg / keyPoints.size
    }

    /**
     * No special objects in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes AIPerson to a Parcel.
     * @param parcel The Parcel to be written to.
     * @param flags The flags used for parceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so Creator knows how many keypoints to read back.
        parcel.writeInt(keyPoints.size)
        for (keyPoint in keyPoints) {
            keyPoint.writeToParcel(parcel, flags)
        }
        parcel.writeFloat(score)
        parcel.writeInt(pose)
    }
}
