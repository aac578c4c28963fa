package com.calvoto.swingailib.components.views

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Reads through a disk cache of at most maxCacheSize bytes, written in pieces of at most
 * maxFileSize bytes, so a video watched again is not fetched again.
 */
class CacheDataSourceFactory(
    private val context: Context,
    private val maxCacheSize: Long,
    private val maxFileSize: Long,
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val cache = cache(File(context.cacheDir, "video"), maxCacheSize, context)
        return CacheDataSource(
            cache,
            DefaultDataSource.Factory(context).createDataSource(),
            FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    private companion object {
        /** One SimpleCache may use a folder at a time, so each folder's cache is shared. */
        private val caches = mutableMapOf<File, SimpleCache>()

        @Synchronized
        fun cache(folder: File, maxCacheSize: Long, context: Context) = caches.getOrPut(folder) {
            SimpleCache(folder, LeastRecentlyUsedCacheEvictor(maxCacheSize), StandaloneDatabaseProvider(context))
        }
    }
}
