/*
 * Shared values: a service key and the timestamp format pattern.
 */
package com.calvoto.swingailib.utils

val serviceKey = "YOUR_SERVICE_KEY"
const val timeFormat = "MM/dd/yyyy, HH:mm:ss"
