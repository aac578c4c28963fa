/*
 * Declares SerializableData, a parameterless annotation class with Kotlin's default runtime
 * retention.
 */
package com.calvoto.ai.core.network.retrofit.convert

annotation class SerializableData
