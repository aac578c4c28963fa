/*
 * React Native bridge that turns a map sent from JavaScript into a launch of
 * MainSwingAnalysisActivity, using the Intent factories in that activity's companion.
 * analysisVideo starts a new analysis and getAnalysisDetail opens an existing one. Each call needs
 * a foreground activity and one required string, videoUrl or analysisId. If either is missing, the
 * call returns without doing anything, while the other strings fall back to defaults.
 */
package com.calvoto.ggdr.swinganalysis

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.calvoto.swingailib.MainSwingAnalysisActivity
import com.calvoto.swingailib.data.RequestAnalysisData
import com.calvoto.swingailib.data.User

/**
 * These constants are the key names the JavaScript map must use, shared by both methods.
 */
private const val videoKey = "videoKey"

private const val userNo = "userNo"

private const val lang = "lang"

private const val videoUrl = "videoUrl"

private const val clubType = "clubType"

private const val gender = "gender"

private const val analysisId = "analysisId"

class SwingAnalysisModule(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext) {

    /**
     * JavaScript looks up this module under this name.
     */
    override fun getName(): String {
        return "SwingAnalysisModule"
    }

    @ReactMethod
    fun analysisVideo(info: ReadableMap) {
        // Without a foreground activity there is nothing to start from, so the call ends silently.
        val activity = currentActivity ?: return
        val transferredUserNo = info.getInt(userNo)
        val transferredLang = info.getString(lang) ?: "en"
        // Only videoUrl is required here; the other strings get defaults, so a map without
        // clubType or gender is sent as "Iron" and "Male".
        val transferredVideoUrl = info.getString(videoUrl) ?: return
        val transferredClubType = info.getString(clubType) ?: "Iron"
        val transferredPlayerGender = info.getString(gender) ?: "Male"
        // The integer key is sent on as a string because it becomes the request's videoKey.
        val transferredVideoKey = info.getInt(videoKey).toString()
        try {
            val data = RequestAnalysisData(
                videoKey = transferredVideoKey,
                clubType = transferredClubType,
                gender = transferredPlayerGender,
                videoUrl = transferredVideoUrl,
            )
            // The Intent carries the request data and the User as extras, which the activity reads
            // back in onCreate.
            activity.startActivity(
                MainSwingAnalysisActivity.requestAnalysis(
                    context = activity,
                    data = data,
                    user = User(
                        lang = transferredLang,
                        userNo = transferredUserNo
                    )
                )
            )
        } catch (e: Exception) {
            // Launch failures are ignored.
        }
    }

    @ReactMethod
    fun getAnalysisDetail(info: ReadableMap) {
        val activity = currentActivity ?: return
        val transferredUserNo = info.getInt(userNo)
        val transferredLang = info.getString(lang) ?: "en"
        // analysisId is the one required value for the detail view; language still defaults to
        // "en".
        val transferredAnalysisId = info.getString(analysisId) ?: return
        try {
            activity.startActivity(
                MainSwingAnalysisActivity.getAnalysisDetail(
                    context = activity,
                    analysisId = transferredAnalysisId,
                    user = User(
                        lang = transferredLang,
                        userNo = transferredUserNo
                    )
                )
            )
        } catch (e: Exception) {
            // Launch failures are ignored.
        }
    }
}
