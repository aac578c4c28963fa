package com.calvoto.ai.core.analysis.model

import com.calvoto.ai.core.analysis.model.BodyPart.*

object PoseConstants {
    /**
     * Arms and upper body first, then the legs, in the order PoseDraw picks its paints by: 0, 1, 3
     * and 4 are arms, 2 and 5 to 7 the upper body, 8 to 11 the legs. The 17-point layout adds the
     * face, the 22-point layout the feet and the shaft.
     */
    private val body = listOf(
        LEFT_WRIST to LEFT_ELBOW, LEFT_ELBOW to LEFT_SHOULDER, LEFT_SHOULDER to RIGHT_SHOULDER,
        RIGHT_SHOULDER to RIGHT_ELBOW, RIGHT_ELBOW to RIGHT_WRIST,
        LEFT_SHOULDER to LEFT_HIP, RIGHT_SHOULDER to RIGHT_HIP, LEFT_HIP to RIGHT_HIP,
        LEFT_HIP to LEFT_KNEE, LEFT_KNEE to LEFT_ANKLE, RIGHT_HIP to RIGHT_KNEE, RIGHT_KNEE to RIGHT_ANKLE,
    )

    private val face = listOf(NOSE to LEFT_EYE, NOSE to RIGHT_EYE, LEFT_EYE to LEFT_EAR, RIGHT_EYE to RIGHT_EAR)

    private val feetAndShaft = listOf(
        LEFT_ANKLE to LEFT_HILL, LEFT_HILL to LEFT_LITTLE_TOE, RIGHT_ANKLE to RIGHT_HILL, RIGHT_HILL to RIGHT_LITTLE_TOE,
        SHAFT_INTER_SECTION to SHAFT_MIDDLE, SHAFT_MIDDLE to SHAFT_END,
    )

    /**
     * The joined pairs for a layout; any count other than 17 is the with-shaft layout, as in
     * BodyPart.getPosition.
     */
    fun getBodyJoints(numberOfKeyPoints: Int): List<Pair<BodyPart, BodyPart>> =
        if (numberOfKeyPoints == BodyPart.mapWithOutShaft.size) body + face else body + feetAndShaft
}
