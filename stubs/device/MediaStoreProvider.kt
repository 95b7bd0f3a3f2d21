/*
 * Stand-in for the device's media store: the "media" provider, holding real rows of images (id,
 * album and name) in an SQLite table, queried, inserted and deleted with the caller's selection and
 * arguments. The example host registers it.
 */
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class MediaStoreProvider : ContentProvider() {
  private lateinit var database: SQLiteDatabase

  override fun onCreate(): Boolean {
    database = SQLiteDatabase.create(null)
    database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, _display_name TEXT)")
    return true
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
    database.query("images", projection, selection, selectionArgs, null, null, sortOrder)

  override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, database.insert("images", null, values))

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = database.delete("images", selection, selectionArgs)

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
    database.update("images", values, selection, selectionArgs)

  override fun getType(uri: Uri): String? = null
}
