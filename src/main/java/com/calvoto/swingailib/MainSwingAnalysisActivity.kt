/*
 * Activity that hosts the swing-analysis Compose navigation, started through one of two Intent
 * factories that both attach a User. onCreate applies the user's language before the theme and
 * content are created. It then stores the user and any request data in appPreferences. It picks
 * analysis mode when request data is present and detail mode otherwise. Results go back to
 * JavaScript as an ANALYSIS_COMPLETE device event. The top-level helpers map language codes and
 * apply the locale.
 */
package com.calvoto.swingailib

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.os.bundleOf
import androidx.navigation.compose.rememberNavController
import com.facebook.react.ReactApplication
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.calvoto.swingailib.data.AppPreferences
import com.calvoto.swingailib.data.RequestAnalysisData
import com.calvoto.swingailib.data.User
import com.calvoto.swingailib.theme.AppTheme
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

/**
 * JavaScript listens for this event; its payload is the analysis id, or null after an error.
 */
private const val eventAnalysisComplete = "ANALYSIS_COMPLETE"

@AndroidEntryPoint(ComponentActivity::class)
class MainSwingAnalysisActivity : Hilt_MainSwingAnalysisActivity() {

    /**
     * Hilt fills this in during super.onCreate, so onCreate touches it only after that call.
     */
    @Inject
    lateinit var appPreferences: AppPreferences

    /**
     * Both factories put USER; exactly one of ANALYSIS_REQUEST or ANALYSIS_DETAIL is added, and
     * onCreate uses which one is present to choose the mode.
     */
    companion object {

        private const val ANALYSIS_REQUEST = "ANALYSIS_REQUEST"

        private const val ANALYSIS_DETAIL = "ANALYSIS_DETAIL"

        private const val USER = "USER"

        fun requestAnalysis(
            context: Context,
            data: RequestAnalysisData,
            user: User
        ): Intent {
            return Intent(context, MainSwingAnalysisActivity::class.java).putExtras(
                bundleOf(
                    ANALYSIS_REQUEST to data,
                    USER to user
                )
            )
        }

        fun getAnalysisDetail(
            context: Context,
            analysisId: String,
            user: User
        ): Intent {
            return Intent(context, MainSwingAnalysisActivity::class.java).putExtras(
                bundleOf(
                    ANALYSIS_DETAIL to analysisId,
                    USER to user
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The user is read before super.onCreate so the locale is in place before the theme and UI
        // resources load; an extra of another type casts to null.
        val user = intent.getSerializableExtra(USER) as? User
        // For example, "vn" becomes "vi", and a missing user gives "en".
        updateLocale(mapLangCode(user?.lang))
        setTheme(R.style.Theme_Transparent)
        super.onCreate(savedInstanceState)
        val requestAnalysisData = intent.getSerializableExtra(ANALYSIS_REQUEST) as? RequestAnalysisData
        val analysisId = intent.getSerializableExtra(ANALYSIS_DETAIL) as? String
        user?.let {
            appPreferences.setUser(it)
        }
        // With request data the transparent theme stays; the detail view gets a white window
        // background instead.
        val isAnalysis = requestAnalysisData != null
        if (requestAnalysisData != null) {
            appPreferences.setRequestAnalysisData(requestAnalysisData)
        } else {
            changeBackgroundActivityToWhite()
        }
        setContent {
            val navController = rememberNavController()
            AppTheme {
                // A completed analysis reports its id but leaves the screen open, while an error
                // reports null and closes the activity.
                MainSwingAnalysisNavHost(
                    navController = navController,
                    isAnalyzing = isAnalysis,
                    videoUrl = requestAnalysisData?.videoUrl,
                    analyzedId = analysisId,
                    onExit = {
                        finish()
                    },
                    onCompleteAnalysis = {
                        sendEventCompleteAnalysis(it)
                    },
                    onAnalysisError = {
                        sendEventCompleteAnalysis(null)
                        finish()
                    }
                )
            }
        }
    }

    private fun sendEventCompleteAnalysis(id: String?) {
        // The event is emitted only when a React context currently exists; otherwise it is dropped
        // without notice.
        val app = application as ReactApplication
        app.let {
            val reactInstanceManager = it.reactNativeHost.reactInstanceManager
            val reactContext = reactInstanceManager.currentReactContext
            reactContext?.let { reactInstance ->
                reactInstance.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    ?.emit(eventAnalysisComplete, id)
            }
        }
    }

    private fun changeBackgroundActivityToWhite() {
        window.apply {
            decorView.setBackgroundColor(Color.WHITE)
        }
    }
}

/**
 * Sets both the JVM default locale and the resource configuration, so strings loaded afterwards
 * use it; null falls back to "en".
 */
fun Context.updateLocale(lang: String?) {
    val locale = Locale(lang ?: "en")
    Locale.setDefault(locale)
    resources.configuration.apply {
        setLocale(locale)
    }.also {
        resources.updateConfiguration(it, resources.displayMetrics)
    }
}

/**
 * Maps "vn" to "vi" and "cn" to "zh", passes other codes such as "ko" through unchanged, and turns
 * null into "en".
 */
fun mapLangCode(lang: String?): String? {
    return if (lang == "vn") {
        "vi"
    } else if (lang == "cn") {
        "zh"
    } else {
        lang ?: "en"

    }
}
