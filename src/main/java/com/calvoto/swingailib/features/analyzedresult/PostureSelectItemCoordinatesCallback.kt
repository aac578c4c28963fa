/*
 * Singleton callback that takes layout coordinates, ignores them and does nothing.
 */
package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.ui.layout.LayoutCoordinates

internal object PostureSelectItemCoordinatesCallback : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {}
}
