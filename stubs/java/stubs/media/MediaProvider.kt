// Stand-in for Android's media provider (MediaStore, authority "media"): rows in memory, files under external storage.
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File

class MediaProvider : ContentProvider() {

    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT, is_pending INTEGER, relative_path TEXT)")
        }
    }

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        // Android keeps relative paths with a trailing slash.
        row.getAsString(MediaColumns.RELATIVE_PATH)?.let { if (!it.endsWith("/")) row.put(MediaColumns.RELATIVE_PATH, "$it/") }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        db.update("files", values, where(uri, selection), args(uri, selectionArgs))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        db.delete("files", where(uri, selection), args(uri, selectionArgs))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = query(uri, arrayOf(MediaColumns.RELATIVE_PATH, MediaColumns.DISPLAY_NAME), null, null, null).use {
            it.moveToFirst()
            File(Environment.getExternalStoragePublicDirectory(it.getString(0)), it.getString(1))
        }
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun id(uri: Uri) = uri.lastPathSegment?.takeIf { it.toLongOrNull() != null }

    private fun where(uri: Uri, selection: String?) =
        if (id(uri) == null) selection else "_id=?" + if (selection == null) "" else " AND ($selection)"

    private fun args(uri: Uri, selectionArgs: Array<out String>?): Array<out String>? =
        id(uri)?.let { arrayOf(it) + (selectionArgs ?: emptyArray()) } ?: selectionArgs
}
