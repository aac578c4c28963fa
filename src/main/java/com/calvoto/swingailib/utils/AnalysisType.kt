/*
 * Each entry ties a swing analysis kind to its title, two description strings, an illustration and
 * a content-type key. fromContentType turns a key back into an entry by scanning entries in
 * declaration order, so the first entry with that key wins.
 */
package com.calvoto.swingailib.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvoto.swingailib.R

enum class AnalysisType(
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes1: Int,
    @StringRes val descriptionRes2: Int,
    @DrawableRes val imageRes: Int,
    val contentType: String
) {
    POSTURE(
        R.string.posture_title,
        R.string.posture_desc_1,
        R.string.posture_desc_2,
        R.drawable.img_posture,
        "posture"
    ),
    RHYTHM(
        R.string.rhythm_title,
        R.string.rhythm_desc_1,
        R.string.rhythm_desc_2,
        R.drawable.img_rhythm,
        "rhythm"
    ),
    KINEMATIC_SEQUENCE(
        R.string.kinematic_sequence_title,
        R.string.kinematic_sequence_desc_1,
        R.string.kinematic_sequence_desc_2,
        R.drawable.img_kinematic_sequence,
        "sequence"
    ),
    SWING_PATH(
        R.string.swing_path_title,
        R.string.swing_path_desc_1,
        R.string.swing_path_desc_2,
        R.drawable.img_swing_path,
        "swingPath"
    ),
    /**
     * LAGGING reuses SWING_PATH's image and its "swingPath" key. fromContentType("swingPath")
     * therefore always resolves to SWING_PATH, which is declared first, and never to LAGGING.
     */
    LAGGING(
        R.string.lagging_title,
        R.string.lagging_desc_1,
        R.string.lagging_desc_2,
        R.drawable.img_swing_path,
        "swingPath"
    ),
    CLUBHEAD_SPEED(
        R.string.clubhead_speed_title,
        R.string.clubhead_speed_desc_1,
        R.string.clubhead_speed_desc_2,
        R.drawable.img_clubhead_speed,
        "topSpeedRange"
    );

    companion object {
        // Unknown content types fall back to POSTURE
        fun fromContentType(contentType: String) = entries.find { it.contentType == contentType } ?: POSTURE
    }
}
