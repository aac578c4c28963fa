/*
 * Maps pose keypoint indices to named body parts under two layouts. One is a 17-point layout that
 * includes NOSE and the eyes. The other is a 22-point layout that drops those and adds CROWN,
 * LEFT_HILL, RIGHT_HILL, the little toes and three SHAFT_ points. Each constant stores its index
 * in both layouts. The companion maps are built from those same indices, so getPosition and
 * fromInt stay inverse to each other. Callers pick a layout either by BodyPartType or by passing
 * the model's keypoint count.
 */
package com.calvoto.ai.core.analysis.model

/**
 * _position is the index in the 17-point layout and _positionWithShaft the index in the 22-point
 * layout; -1 marks a part that layout lacks, and no -1 ever becomes a map key.
 */
enum class BodyPart(private val _position: Int, private val _positionWithShaft: Int) : BodyPartTypePosition {
    /**
     * Exists only in the shaft layout, where it takes index 0 ahead of the ears.
     */
    CROWN(-1, 0),

    LEFT_HILL(-1, 15),
    RIGHT_HILL(-1, 16),
    LEFT_LITTLE_TOE(-1, 17),
    RIGHT_LITTLE_TOE(-1, 18),
    SHAFT_INTER_SECTION(-1, 19),
    SHAFT_MIDDLE(-1, 20),
    SHAFT_END(-1, 21),

    /**
     * NOSE and the eyes exist only in the 17-point layout, so the ears onward sit two lower in the
     * shaft layout: LEFT_EAR is 3 here and 1 there.
     */
    NOSE(0, -1),
    LEFT_EYE(1, -1),
    RIGHT_EYE(2, -1),
    LEFT_EAR(3, 1),
    RIGHT_EAR(4, 2),
    LEFT_SHOULDER(5, 3),
    RIGHT_SHOULDER(6, 4),
    LEFT_ELBOW(7, 5),
    RIGHT_ELBOW(8, 6),
    LEFT_WRIST(9, 7),
    RIGHT_WRIST(10, 8),
    LEFT_HIP(11, 9),
    RIGHT_HIP(12, 10),
    LEFT_KNEE(13, 11),
    RIGHT_KNEE(14, 12),
    LEFT_ANKLE(15, 13),
    RIGHT_ANKLE(16, 14);

    override fun getPosition(type: BodyPartType): Int {
        return if(type == BodyPartType.WithOutShaft) {
            _position
        } else {
            _positionWithShaft
        }
    }

    /**
     * Any count other than 17, not only 22, selects the shaft layout; e.g. LEFT_SHOULDER gives 5
     * for 17 keypoints and 3 for any other count, while NOSE gives -1 outside the 17 case.
     */
    fun getPosition(numberOfKeyPoint: Int): Int {
        return if (mapWithOutShaft.size == numberOfKeyPoint) {
            getPosition(BodyPartType.WithOutShaft)
        } else {
            getPosition(BodyPartType.WithShaft)
        }
    }
    companion object {
        /**
         * Holds 22 entries keyed 0 to 21, so its size is the keypoint count that fromInt treats as
         * the shaft layout.
         */
        val mapWithShaft = mapOf(
            CROWN.getPosition(BodyPartType.WithShaft) to CROWN,

            LEFT_EAR.getPosition(BodyPartType.WithShaft) to LEFT_EAR,
            RIGHT_EAR.getPosition(BodyPartType.WithShaft) to RIGHT_EAR,
            LEFT_SHOULDER.getPosition(BodyPartType.WithShaft) to LEFT_SHOULDER,
            RIGHT_SHOULDER.getPosition(BodyPartType.WithShaft) to RIGHT_SHOULDER,
            LEFT_ELBOW.getPosition(BodyPartType.WithShaft) to LEFT_ELBOW,
            RIGHT_ELBOW.getPosition(BodyPartType.WithShaft) to RIGHT_ELBOW,
            LEFT_WRIST.getPosition(BodyPartType.WithShaft) to LEFT_WRIST,
            RIGHT_WRIST.getPosition(BodyPartType.WithShaft) to RIGHT_WRIST,
            LEFT_HIP.getPosition(BodyPartType.WithShaft) to LEFT_HIP,
            RIGHT_HIP.getPosition(BodyPartType.WithShaft) to RIGHT_HIP,
            LEFT_KNEE.getPosition(BodyPartType.WithShaft) to LEFT_KNEE,
            RIGHT_KNEE.getPosition(BodyPartType.WithShaft) to RIGHT_KNEE,
            LEFT_ANKLE.getPosition(BodyPartType.WithShaft) to LEFT_ANKLE,
            RIGHT_ANKLE.getPosition(BodyPartType.WithShaft) to RIGHT_ANKLE,

            LEFT_HILL.getPosition(BodyPartType.WithShaft) to LEFT_HILL,
            RIGHT_HILL.getPosition(BodyPartType.WithShaft) to RIGHT_HILL,
            LEFT_LITTLE_TOE.getPosition(BodyPartType.WithShaft) to LEFT_LITTLE_TOE,
            RIGHT_LITTLE_TOE.getPosition(BodyPartType.WithShaft) to RIGHT_LITTLE_TOE,
            SHAFT_INTER_SECTION.getPosition(BodyPartType.WithShaft) to SHAFT_INTER_SECTION,
            SHAFT_MIDDLE.getPosition(BodyPartType.WithShaft) to SHAFT_MIDDLE,
            SHAFT_END.getPosition(BodyPartType.WithShaft) to SHAFT_END,
        )

        /**
         * Holds 17 entries keyed 0 to 16; its size is the count that getPosition(Int) and
         * fromInt(Int, Int) test against.
         */
        val mapWithOutShaft = mapOf(
            NOSE.getPosition(BodyPartType.WithOutShaft) to NOSE,

            LEFT_EYE.getPosition(BodyPartType.WithOutShaft) to LEFT_EYE,
            RIGHT_EYE.getPosition(BodyPartType.WithOutShaft) to RIGHT_EYE,
            LEFT_EAR.getPosition(BodyPartType.WithOutShaft) to LEFT_EAR,
            RIGHT_EAR.getPosition(BodyPartType.WithOutShaft) to RIGHT_EAR,
            LEFT_SHOULDER.getPosition(BodyPartType.WithOutShaft) to LEFT_SHOULDER,
            RIGHT_SHOULDER.getPosition(BodyPartType.WithOutShaft) to RIGHT_SHOULDER,
            LEFT_ELBOW.getPosition(BodyPartType.WithOutShaft) to LEFT_ELBOW,
            RIGHT_ELBOW.getPosition(BodyPartType.WithOutShaft) to RIGHT_ELBOW,
            LEFT_WRIST.getPosition(BodyPartType.WithOutShaft) to LEFT_WRIST,
            RIGHT_WRIST.getPosition(BodyPartType.WithOutShaft) to RIGHT_WRIST,
            LEFT_HIP.getPosition(BodyPartType.WithOutShaft) to LEFT_HIP,
            RIGHT_HIP.getPosition(BodyPartType.WithOutShaft) to RIGHT_HIP,
            LEFT_KNEE.getPosition(BodyPartType.WithOutShaft) to LEFT_KNEE,
            RIGHT_KNEE.getPosition(BodyPartType.WithOutShaft) to RIGHT_KNEE,
            LEFT_ANKLE.getPosition(BodyPartType.WithOutShaft) to LEFT_ANKLE,
            RIGHT_ANKLE.getPosition(BodyPartType.WithOutShaft) to RIGHT_ANKLE,
        )

        /**
         * getValue throws NoSuchElementException for an index absent from the chosen map, such as
         * -1, or 17 in the 17-point layout.
         */
        fun fromInt(type: BodyPartType, position: Int): BodyPart {
            return if(type == BodyPartType.WithOutShaft) {
                this.mapWithOutShaft.getValue(position)
            } else {
                this.mapWithShaft.getValue(position)
            }
        }

        fun fromInt(numberOfKeyPoint: Int, position: Int): BodyPart {
            // 17 reads mapWithOutShaft and 22 reads mapWithShaft; an index outside the chosen map
            // still throws.
            return if (mapWithOutShaft.size == numberOfKeyPoint) {
                fromInt(BodyPartType.WithOutShaft, position)
            } else if (mapWithShaft.size == numberOfKeyPoint) {
                fromInt(BodyPartType.WithShaft, position)
            } else {
                // Any other count ignores position entirely, so fromInt(33, 4) returns NOSE.
                NOSE
            }
        }
    }
}
