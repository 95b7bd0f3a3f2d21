/*
 * The media library's access to the device's media store: the permissions it needs, and the
 * deletes of DeleteFilesByIdsLambda, of items by id or of whole albums (groups) by their children.
 * Every id goes to the store as a parameter.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.MediaStore
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext

class MediaAccess(private val appContext: AppContext) {
    fun requireContext() = appContext.requireReactContext()

    /** Throws SecurityException unless the app may read the media, and write it when [write]. */
    fun checkPermissions(write: Boolean) {
        val context = requireContext()
        val needed = listOfNotNull(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { write })
        needed.firstOrNull { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }?.let {
            throw SecurityException("Missing permission $it")
        }
    }

    /** Makes sure the app may reach the items [ids], and write them when [write]. */
    fun requestAccess(ids: Array<String>, write: Boolean) {
        if (ids.isNotEmpty()) checkPermissions(write)
    }
}

/** The react context, or IllegalStateException when it is gone. */
fun AppContext.requireReactContext(): ReactApplicationContext =
    reactContextHolder.get() ?: throw IllegalStateException("React context is not available")

private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

private fun placeholders(count: Int) = List(count) { "?" }.joinToString(",")

/** Deletes the images that [selection] with [ids] matches; gives how many went. */
fun deleteMatching(context: Context, selection: String, ids: Array<String>): Int =
    context.contentResolver.delete(images, selection, ids)

/** The ids of the images in the albums [groupIds]. */
fun listChildIds(context: Context, vararg groupIds: String): List<String> =
    context.contentResolver.query(
        images,
        arrayOf(MediaStore.Images.Media._ID),
        "${MediaStore.Images.Media.BUCKET_ID} IN (${placeholders(groupIds.size)})",
        arrayOf(*groupIds),
        null,
    )!!.use { cursor -> List(cursor.count) { cursor.moveToNext(); cursor.getString(0) } }

/** Deletes the images in the albums [groupIds]; gives how many went. */
fun deleteGroups(context: Context, groupIds: Array<String>): Int =
    context.contentResolver.delete(images, "${MediaStore.Images.Media.BUCKET_ID} IN (${placeholders(groupIds.size)})", groupIds)
