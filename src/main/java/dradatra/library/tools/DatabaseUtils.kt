/*
 * Copies an app's SQLite database between its private storage and the shared Downloads folder.
 * copyFromAssets seeds the database path from a bundled asset. backup copies the database files
 * into the cache directory and lets the caller clean the copy. It then drops the Room and Android
 * metadata tables and exports the main file to Downloads, through MediaStore on Android 10 and up
 * or by a direct file copy below that. restore gets a backup file from a picked Uri or from
 * Downloads and hands it to a caller action, and each suspend entry point does its file work on
 * Dispatchers.IO.
 */
package dradatra.library.tools

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
object DatabaseUtils {

    private val log = Log(DatabaseUtils::class.java.simpleName)

    /**
     * Backups are written to and read from this public folder; in MediaStore queries it is used as
     * the relative path with a trailing slash appended.
     */
    private val BACKUP_DIRECTORY = Environment.DIRECTORY_DOWNLOADS


    // 앱 로컬 디렉토리에 데이터베이스를 생성할 때 사용할 파일은 주로 asset 폴더 에 있습니다.
    @MainThread
    suspend fun copyFromAssets(context: Context, databaseName: String) {
        // Overwrites any existing file at the database path; the asset must carry exactly the
        // databaseName, or opening it throws.
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val outputFile = context.getDatabasePath(databaseName)

            context.assets.open(databaseName).use { inputStream ->
                // 출력 파일을 열기 전에 데이터베이스 디렉토리가 없으면 만듭니다.
                val parentFile = outputFile.parentFile
                // mkdir creates only the last directory level and returns false if it already
                // exists, so the log line marks only a first-time creation.
                if (parentFile != null && parentFile.mkdir()) {
                    log.d { "copyFromAssets() - Create the new directory." }
                }

                FileOutputStream(outputFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            log.d { "copyFromAssets() - $databaseName, ${consumeTime(startTime)}" }
        }
    }

    @MainThread
    suspend fun backup(context: Context, databaseName: String, backupFileName: String, onCleanup: ((SQLiteDatabase) -> Unit)? = null) = withContext(Dispatchers.IO) {

        val startTime = System.currentTimeMillis()

        // Works on a cache copy so the cleanup and drops below touch only the copy; sidecar
        // copies, such as a -wal or -journal file, sit beside it.
        val tempFile = copyToCache(context, databaseName)
        val db = SQLiteDatabase.openDatabase(tempFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)

        // use closes the copy before it is exported, so the exported file holds the cleanup and
        // the table drops.
        db.use {
            onCleanup?.invoke(it)
            it.execSQL("DROP TABLE IF EXISTS room_master_table")
            it.execSQL("DROP TABLE IF EXISTS android_metadata")
        }

        var outputPath = ""

        // Sidecar copies (names that contain but differ from databaseName) are deleted and
        // skipped; the exact copy is exported and then deleted, and its result becomes outputPath.
        // outputPath stays empty if no cache file matches, and on Android 10 and up it may hold an
        // error message rather than a path.
        context.cacheDir.listFiles { _, name -> name.contains(databaseName) }?.forEach {
            if (databaseName != it.name && it.delete()) {
                return@forEach
            }

            outputPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                export(context.contentResolver, it, backupFileName)
            } else {
                export(it, backupFileName)
            }

            it.delete()
        }

        log.d { "backup() - outputPath: ${outputPath}, ${consumeTime(startTime)}" }
        outputPath
    }

    /**
     * Copies every database file whose name contains databaseName into the cache directory,
     * replacing older copies, and returns the copy with the exact name. Example: for "app.db",
     * both app.db and app.db-wal are copied and the app.db copy is returned. If no database has
     * exactly that name, reading equalsFile throws UninitializedPropertyAccessException.
     */
    private fun copyToCache(context: Context, databaseName: String): File {
        lateinit var equalsFile: File
        context.databaseList().forEach { name ->
            if (name.contains(databaseName)) {
                val srcFile = context.getDatabasePath(name)
                val copiedFile = File(context.cacheDir, name)
                srcFile.copyTo(copiedFile, overwrite = true)

                if (databaseName == name) {
                    equalsFile = copiedFile
                }
            }
        }
        return equalsFile
    }

    /**
     * Reuses a previous backup entry when getPrevFileUri finds one, else inserts a new entry under
     * Downloads. IS_PENDING is 1 while the bytes are written and is cleared afterwards, which
     * keeps the half-written file hidden from other apps until it is complete.
     */
    @RequiresApi(Build.VERSION_CODES.Q) // 안드로이드 10 미만 버전에서는 이 함수를 사용하면 반드시 예외가 발생한다.
    private fun export(contentResolver: ContentResolver, srcFile: File, name: String): String {

        var uri = getPrevFileUri(contentResolver, name)

        if (uri == null) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.sqlite3")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
                put(MediaStore.MediaColumns.RELATIVE_PATH, BACKUP_DIRECTORY)
            }
            // A null insert result ends the export, and this message is returned in place of a
            // path.
            uri = contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values) ?: return "Fail to insert new file"
        } else {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            contentResolver.update(uri, values, null, null)
        }

        log.d { "export() - uri: ${uri}, src: ${srcFile.absolutePath}" }

        // If openOutputStream returns null, nothing is copied, but the entry is still un-pended
        // and its path returned.
        contentResolver.openOutputStream(uri)?.use { outputStream ->
            srcFile.inputStream().use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
        }

        contentResolver.update(uri, values, null, null)

        return getFilePath(contentResolver, uri) ?: "Fail to query file path"
    }

    /**
     * Returns a content Uri built from the first matching row's _ID in the external Files
     * collection, or null when the query fails or finds nothing.
     */
    private fun queryPrevFileUri(resolver: ContentResolver, selection: String, selectionArgs: Array<out String>): Uri? {
        val volumeUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val cursor = resolver.query(volumeUri, arrayOf(MediaStore.MediaColumns._ID), selection, selectionArgs, null) ?: return null
        cursor.use {
            if (it.count > 0 && it.moveToFirst()) {
                return ContentUris.withAppendedId(volumeUri, it.getLong(0))
            }
        }
        return null
    }

    // 백업 폴더에서 같은 이름의 파일을, 없으면 비슷한 이름의 파일을 찾습니다.
    private fun getPrevFileUri(contentResolver: ContentResolver, name: String): Uri? {
        val exactArgs = arrayOf(name, "$BACKUP_DIRECTORY/")
        val exactFile = queryPrevFileUri(contentResolver, "${MediaStore.MediaColumns.DISPLAY_NAME}=? COLLATE NOCASE AND ${MediaStore.MediaColumns.RELATIVE_PATH}=?", exactArgs)

        if (exactFile != null) {
            log.w { "getPrevFileUri() - Exists prev file as equal name that created by this app." }
            return exactFile
        }

        // LIKE with % on both sides matches any display name containing name, case-insensitively
        // for ASCII letters, and any _ or % in name acts as a wildcard. For example, "app.db" also
        // matches "app.db (1)", and that entry is then overwritten under its own display name.
        val similarArgs = arrayOf("%$name%", "$BACKUP_DIRECTORY/")
        val similarFile = queryPrevFileUri(contentResolver, "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? AND ${MediaStore.MediaColumns.RELATIVE_PATH}=?", similarArgs)

        if (similarFile != null) {
            log.e { "getPrevFileUri() - Exists prev file as similar name that created by this app." }
            return similarFile
        }

        log.w { "getPrevFileUri() - Not exist prev file that created by this app." }
        return null
    }

    /**
     * RELATIVE_PATH comes back with a trailing slash, so "Download/" and "app.db" give
     * "/Download/app.db".
     */
    private fun getFilePath(contentResolver: ContentResolver, uri: Uri): String? {
        val projection = arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME)
        val cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        cursor.use {
            if (it.count > 0 && it.moveToFirst()) {
                return "/${it.getString(0)}${it.getString(1)}"
            }
        }
        return null
    }

    /**
     * Below Android 10, writes straight into the public Downloads folder, overwriting any file of
     * the same name, and returns its absolute path.
     */
    private fun export(srcFile: File, name: String): String {
        val downloads = Environment.getExternalStoragePublicDirectory(BACKUP_DIRECTORY)
        val outputFile = File(downloads, name)
        srcFile.copyTo(outputFile, overwrite = true)
        return outputFile.absolutePath
    }

    /**
     * Built fresh on each read: a chooser with no title over ACTION_GET_CONTENT, open to any
     * openable file type.
     */
    val chooserIntent: Intent
        get() {
            val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
            getContentIntent.type = "*/*"
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
            return Intent.createChooser(getContentIntent, null)
        }

    /**
     * Returns action's result, or false when no file is found or any exception is thrown;
     * exceptions are logged, not rethrown.
     */
    @MainThread
    suspend fun restore(context: Context, uri: Uri?, backupFileName: String, action: suspend (File) -> Boolean): Boolean = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        var isSuccess = false
        try {
            // A null uri reads Downloads/backupFileName directly and yields null if that file is
            // missing. Otherwise the Uri content is copied to cacheDir/backupFileName, overwriting
            // any earlier copy.
            val file: File? = when (uri) {
                null -> {
                    val downloads = Environment.getExternalStoragePublicDirectory(BACKUP_DIRECTORY)
                    File(downloads, backupFileName).takeIf { it.exists() }
                }
                else -> {
                    File(context.cacheDir, backupFileName).also { outputFile ->
                        context.contentResolver.openInputStream(uri)?.use { inputStream ->
                            outputFile.outputStream().use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                    }
                }
            }
            if (file != null) {
                isSuccess = action(file)
            }
        } catch (e: Exception) {
            log.e { "restore() - $e" }
        } finally {
            // Cache cleanup runs only in the Uri case, so a Downloads file is left in place. It
            // deletes every cache file whose name contains backupFileName, after action has
            // finished with it.
            uri?.apply {
                context.cacheDir.listFiles { _, name -> name.contains(backupFileName) }?.forEach { cached ->
                    cached.delete()
                }
            }
        }
        log.d { "restore() - isSuccess: $isSuccess, ${consumeTime(startTime)}" }
        isSuccess
    }
}
