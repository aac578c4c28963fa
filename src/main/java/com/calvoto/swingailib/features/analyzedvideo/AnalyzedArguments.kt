package com.calvoto.swingailib.features.analyzedvideo

import androidx.navigation.NavType

/** The nav types of analyzedVideoScreen's three path arguments: plain strings. */
val AnalyzedIdArgument: NavType<String?> = NavType.StringType
val AnalyzedContentTypeArgument: NavType<String?> = NavType.StringType
val AnalyzedDiagnoseId: NavType<String?> = NavType.StringType
