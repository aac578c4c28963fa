/*
 * Singleton Int callback that ignores the index and does nothing.
 */
package com.calvoto.swingailib.features.analyzedresult

internal object PostureSelectRowIndexCallback : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
