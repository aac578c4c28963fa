/*
 * Moves video files between places: assets to an internal path, a URL to the trim output folder,
 * and app files into shared Downloads or DCIM storage. From Android Q on, shared copies go through
 * MediaStore rows. Below Q they go through FileProvider URIs built from the package name plus
 * ".provider". hasPermissions guards that older path, and downloadFromUrl and getOutPutFile share
 * one naming rule for downloaded files. Every copy streams through a 1024-byte buffer.
 */
package com.calvoto.swingailib.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.calvoto.ai.core.video.VideoTrim
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.inject.Inject

private const val TAG = "FileHelper"
class FileHelper @Inject constructor(
    @ApplicationContext val context: Context
) {

    /**
     * hasPermissions checks this array only on devices below Android Q.
     */
    val permisions = arrayOf(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    /**
     * Returns nothing. If the MediaStore insert yields no URI, no bytes are written.
     */
    fun copyToExternalDownload(sourceFile: File) {
        val cr = context.contentResolver
        // specify the name and type of the file
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(MediaStore.MediaColumns.IS_PENDING, false)
            }
            // insert returns the new Downloads row's URI, or null when the row could not be
            // created.
            uri = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        }
        else {
            val uriAuthority = context.packageName+".provider"
            val downloadsFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), sourceFile.name)
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover the public Downloads folder.
            uri = FileProvider.getUriForFile(context, uriAuthority, downloadsFile)
        }

        // if non-null, store the file there
        uri?.let { uri ->
            val fos = cr.openOutputStream(uri)
            val fis = FileInputStream(sourceFile)
            var len = 0
            val buf = ByteArray(1024)
            // also stores the byte count before the comparison. read returns -1 at end of stream,
            // which ends the loop.
            while (fis.read(buf).also { len = it } > 0) {
                fos?.write(buf, 0, len)
            }
            fos?.flush()
            fos?.close()
            fis.close()
            // This update runs after the streams are closed, so the row is marked not pending only
            // once its content is complete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, false)
                }
                cr.update(uri, values, null, null)
            }
        }
    }

    /**
     * Overwrites whatever already exists at outputPath with the asset's bytes.
     */
    fun assetToInternal(assetFileName: String, outputPath: String){
        val input = context.resources.assets.open(assetFileName, AssetManager.ACCESS_STREAMING)
        val output = FileOutputStream(File(outputPath))
        var len = 0
        val buf = ByteArray(1024)
        while (input.read(buf).also { len = it } > 0) {
            output.write(buf, 0, len)
        }
        output.flush()
        output.close()
        input.close()
    }

    /**
     * Returns the URI of the video in shared storage, or null if none could be obtained. On Q and
     * later, a video already present with the same display name is reused as is. For example, a
     * second call with "clip.mp4" returns the first copy's URI without rewriting it.
     */
    fun copyToExternalDCIM(sourceFile: File): Uri?{
        Log.e(TAG, "copyToExternalDCIM  ${sourceFile.name}")
        val cr = context.contentResolver
        // specify the name and type of the file
        var uri: Uri? = null
        var isExist = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            }
            // query if same file exists
            val query = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME), "${MediaStore.Video.Media.DISPLAY_NAME}= ?", arrayOf(sourceFile.name), null)
            val isExistsValue = query?.run {
                count
            }
            if ((isExistsValue ?: 0) > 0) {
                isExist = true
                // Only the first matching row is used. moveToNext positions the cursor on it.
                query!!.moveToNext()
                val columnId =  query.getLong(query.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                query.close()
                uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columnId
                )
            } else {
                query?.close()
                uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        else {
            val uriAuthority = context.packageName+".provider"
            // Below Q, files go into an "analysis" subfolder of public DCIM, which is created on
            // demand.
            val saveDirPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "analysis")
            if(!saveDirPath.exists()) saveDirPath.mkdirs()
            val downloadsFile = File(saveDirPath, sourceFile.name)
            uri = FileProvider.getUriForFile(context, uriAuthority, downloadsFile)
        }

        // if non-null, store the file there
        uri?.let { uri ->
            if (!isExist) {
                val fos = cr.openOutputStream(uri)
                val fis = FileInputStream(sourceFile)
                var len = 0
                val buf = ByteArray(1024)
                while (fis.read(buf).also { len = it } > 0) {
                    fos?.write(buf, 0, len)
                }
                fos?.flush()
                fos?.close()
                fis.close()
            }
        }

        return uri
    }

    /**
     * On Q and later, the first pass of the loop forces a granted result. Below Q, the result is
     * true only if every listed permission is granted. With an empty array, result stays 0, which
     * equals PERMISSION_GRANTED, so the check passes.
     */
    fun hasPermissions(context: Context): Boolean {
        var result = 0
        for (perms in permisions){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                result = PackageManager.PERMISSION_GRANTED
                break
            }
            result = ContextCompat.checkSelfPermission(context, perms)
            if (result != PackageManager.PERMISSION_GRANTED){
                break
            }
        }
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false when an IOException stopped the download; both streams are closed either way.
     */
    fun downloadFromUrl(sourceUrl: String): Boolean {
        try {
            val url = URL(sourceUrl)
            url.openStream().use { inStream: InputStream ->
                FileOutputStream(getOutPutFile(sourceUrl)).use { fto ->
                    var len = 0
                    val buf = ByteArray(1024)
                    // The loop ends only at -1, so a zero-byte read just writes nothing and
                    // continues. A log line is written for every chunk.
                    while (inStream.read(buf).also { len = it } > -1) {
                        Log.e(TAG, "write")
                        fto.write(buf, 0, len)
                    }
                }
            }

            // Recomputes the same output path so the log shows the downloaded file's size.
            Log.e(TAG, getOutPutFile(sourceUrl).length().toString())
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Keeps everything after the last slash. For example, "a/b/clip.mp4" becomes "clip.mp4", and a
     * string without a slash is used whole because lastIndexOf returns -1.
     */
    fun getOutPutFile(sourceUrl: String): File {
        val videoName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1)
        return File(VideoTrim.getOutputPath(context), videoName)
    }
}
