/*
 * Dagger module that binds the unqualified CoroutineDispatcher type to Dispatchers.IO.
 */
package com.calvoto.ai.core.data.di

import dagger.Module
import dagger.Provides

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
class DataModule {
    @Provides
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
