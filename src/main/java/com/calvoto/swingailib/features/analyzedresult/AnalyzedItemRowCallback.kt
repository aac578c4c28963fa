/*
 * Singleton String callback that ignores its argument and does nothing.
 */
package com.calvoto.swingailib.features.analyzedresult

internal object AnalyzedItemRowCallback : (String) -> Unit {
    override fun invoke(it: String) {}
}
