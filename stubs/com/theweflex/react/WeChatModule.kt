/*
 * Stand-in for the WeChat sign-in and share module, a service that cannot be reached here: it
 * takes the intent WXEntryActivity hands on and keeps it, as there is no WeChat API to pass it to.
 */
package com.theweflex.react

import android.content.Intent

object WeChatModule {
    /** The last intent handed on, kept for whoever looks. */
    @JvmStatic
    var lastIntent: Intent? = null
        private set

    @JvmStatic
    fun handleIntent(intent: Intent) {
        lastIntent = intent
    }
}
