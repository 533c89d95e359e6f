/*
 * Turns a content or file Uri into a file-system path string. resolvePath picks a strategy: on
 * older platforms, or for uris that are not document uris, it reads the uri by scheme. Document
 * uris are matched by authority to external storage, downloads or media providers. Provider-backed
 * cases end in getDataColumn, which reads the DATA column of the first row of a query. getPath
 * returns null when nothing resolves, while getPathOrFallback falls back to the uri's own path.
 */
package ru.talnelia.filepath

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

class FilePathResolver private constructor() {

    fun getPath(context: Context, uri: Uri?): String? = uri?.run { resolvePath(context, this) }

    /**
     * Returns null for a null uri, a null cursor, an empty result or a result without the DATA
     * column, and use closes the cursor on every path.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (uri != null) {
            val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst() && cursor.columnCount > 0) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    return if (columnIndex != -1) {
                        cursor.getString(columnIndex)
                    } else null
                }
            }
        }

        return null
    }

    fun getPathOrFallback(context: Context, uri: Uri?): String? {
        uri?.run {
            // The raw path is read before the local name path shadows the Uri property, so an
            // unresolved content uri still yields its own path part.
            val fallback = path
            val path = resolvePath(context, this)
            return path ?: fallback
        }
        return null
    }

    fun resolvePath(context: Context, uri: Uri): String? = when {
        // Before KitKat every uri takes this scheme branch: content uris are queried for their
        // DATA column, and file uris return their path directly.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri) -> when {
            "content".equals(uri.scheme, ignoreCase = true) -> getDataColumn(context, uri, null, null)
            "file".equals(uri.scheme, ignoreCase = true) -> uri.path
            else -> null
        }
        isExternalStorageDocument(uri) -> {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id such as primary:DCIM/a.jpg splits into primary and DCIM/a.jpg, giving
            // the external storage directory plus /DCIM/a.jpg; any other volume type gives null.
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true))
                "${Environment.getExternalStorageDirectory()}/${split[1]}"
            else null
        }
        isDownloadsDocument(uri) -> {
            val id = DocumentsContract.getDocumentId(uri)
            // A document id that is not numeric gives no uri, so no path.
            val contentUri = id.toLongOrNull()?.let { ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it) }
            getDataColumn(context, contentUri, null, null)
        }
        isMediaDocument(uri) -> {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // A media id like image:42 selects the images table and queries _id=42; an unknown
            // type leaves contentUri null, which getDataColumn turns into a null path.
            val contentUri = when (split[0]) {
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else -> null
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            getDataColumn(context, contentUri, selection, selectionArgs)
        }
        else -> null
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    companion object {

        val instance: FilePathResolver = FilePathResolver()
    }
}
