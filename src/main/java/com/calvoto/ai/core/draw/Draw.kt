/*
 * A serializable drawing model: Draw holds per-kind shape lists in Data, a required Define of
 * color and thickness, and a type string. The shape classes only hold values, and Define and every
 * shape kind use the shared Color.
 */
package com.calvoto.ai.core.draw

import kotlinx.serialization.Serializable

@Serializable
data class Draw(
    val data: Data,
    val define: Define,
    val type: String
) {
    /**
     * Both fields default to null, so an empty object decodes to a Color with neither value set.
     */
    @Serializable
    data class Color(
        val alpha: Double? = null,
        val rgb: String? = null
    )

    /**
     * Each list defaults to empty, so input missing a shape kind still decodes.
     */
    @Serializable
    data class Data(
        val line: List<Line> = emptyList(),
        val point: List<Point> = emptyList(),
        val rect: List<Rect> = emptyList(),
        val circle: List<Circle> = emptyList(),
        val path: List<Path> = emptyList()
    ) {
        /**
         * The style, fill, color and thickness fields are var, so they can change after decoding,
         * while x, y and d cannot.
         */
        @Serializable
        data class Circle(
            val x: Float,
            val y: Float,
            val d: Float,
            var style: Float = 1f,
            var fill: Float = 0f,
            var color: Color? = null,
            var thickness: Float? = null
        )

        @Serializable
        data class Line(
            val ex: Float,
            val ey: Float,
            val sx: Float,
            val sy: Float,
            val color: Color? = null,
            var thickness: Float? = null,
            var style: Float = 1f,
        )

        /**
         * Points are a flat float list, and nothing here checks its length.
         */
        @Serializable
        data class Path(
            val points: List<Float>,
            var style: Float = 1f,
            var fill: Float = 0f,
            var color: Color? = null,
            var thickness: Float? = null
        )

        @Serializable
        data class Point(
            val color: Color? = null,
            val thickness: Float? = null,
            val x: Float,
            val y: Float
        )

        @Serializable
        data class Rect(
            val color: Color? = null,
            val ex: Float,
            val ey: Float,
            var fill: Float = 0f,
            var style: Float = 1f,
            val sx: Float,
            val sy: Float,
            var thickness: Float? = null
        )
    }

    /**
     * Neither field has a default, so input lacking one fails to decode.
     */
    @Serializable
    data class Define(
        val color: Color,
        val thickness: Float
    )
}
