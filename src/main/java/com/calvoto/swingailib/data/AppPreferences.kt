/*
 * Stores the analysis request and the user as Gson JSON strings in a private SharedPreferences
 * file, and rebuilds them on read. Each getter passes the stored string through toObject and falls
 * back to a fixed default object when that yields null.
 */
package com.calvoto.swingailib.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppPreferences @Inject constructor(@ApplicationContext private val appContext: Context) {

    /**
     * Lazy, so the preferences file is opened only on the first read or write.
     */
    private val pref: SharedPreferences by lazy {
        appContext.getSharedPreferences(
            "app_preferences",
            Context.MODE_PRIVATE
        )
    }

    companion object {
        const val PREF_REQUEST_ANALYSIS_DATA = "PREF_REQUEST_ANALYSIS_DATA"
        const val PREF_USER_DATA = "PREF_USER_DATA"
    }

    @Suppress("ApplySharedPref")
    fun setRequestAnalysisData(data: RequestAnalysisData) {
        pref.edit {
            putString(PREF_REQUEST_ANALYSIS_DATA, Gson().toJson(data))
        }
    }

    fun getRequestAnalysisData(): RequestAnalysisData {
        return pref.getString(PREF_REQUEST_ANALYSIS_DATA, "")?.toObject() ?: RequestAnalysisData("", "Iron", "Male", "")
    }

    @Suppress("ApplySharedPref")
    fun setUser(user: User) {
        pref.edit {
            putString(PREF_USER_DATA, Gson().toJson(user))
        }
    }

    fun getUser(): User {
        return pref.getString(PREF_USER_DATA, "")?.toObject() ?: User("en", 1)
    }

}

/**
 * The reified T gives Gson the target class at runtime; any parse exception is printed and turned
 * into null, so the getters use their defaults.
 */
inline fun <reified T> String.toObject(): T? {
    return try {
        Gson().fromJson(this, T::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
