/*
 * Holds the base route names and argument keys used to build and match navigation routes.
 */
package com.calvoto.swingailib

/**
 * All constants are internal, so they are visible only within this module.
 */
object NavigationRoute {
    object AnalyzingSwing {
        internal const val ANALYZING_SWING_ROUTE = "ANALYZING_SWING"
        internal const val ANALYZING_SWING_VIDEO_URL = "ANALYZING_SWING_VIDEO_URL"
    }

    object AnalyzedResult {
        internal const val ANALYZED_RESULT_ROUTE = "ANALYZED_RESULT"
        internal const val ANALYZED_ID = "ANALYZED_ID"
    }

    object AnalyzedVideo {
        internal const val ANALYZED_VIDEO_ROUTE = "ANALYZED_VIDEO"
        /**
         * This holds the same key string as AnalyzedResult.ANALYZED_ID.
         */
        internal const val ANALYZED_ID = "ANALYZED_ID"
        internal const val ANALYZED_CONTENT_TYPE = "ANALYZED_CONTENT_TYPE"
        internal const val ANALYZED_DIAGNOSE_ID = "ANALYZED_DIAGNOSE_ID"
    }
}
