/*
 * Deletes media by id as a suspend lambda, after checking permissions. Variant 0 requests access
 * to the given ids, builds a MediaStore selection on _ID with one placeholder per id, and runs
 * deleteMatching on the IO dispatcher. Any other variant lists the child ids inside the given ids,
 * requests access to those children and calls deleteGroups. The chosen delete's result is
 * returned.
 */
package unnamed

import android.provider.MediaStore
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// variant selects which of the two operations runs
class DeleteFilesByIdsLambda(
  private val mediaAccess: MediaAccess,
  private val variant: Int,
) : suspend (CoroutineScope, Array<Any?>) -> Any? {
  override suspend fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? {
    // The first argument must be a string array; any other type fails here with
    // ClassCastException.
    @Suppress("UNCHECKED_CAST")
    val ids = args[0] as Array<String>
    mediaAccess.checkPermissions(true)

    return when (variant) {
      0 -> {
        mediaAccess.requestAccess(ids, true)

        val context: ReactApplicationContext = mediaAccess.requireContext()
        // For ids ["5","9"] this gives "_id IN (?,? )", one placeholder per entry of the ids array
        // passed alongside.
        val selection = "${MediaStore.Images.Media._ID} IN (${ids.joinToString(
          separator = ",",
        ) { "?" }} )"

        withContext(Dispatchers.IO) {
          deleteMatching(context, selection, ids)
        }
      }
      else -> {
        // The spread passes each id as a separate vararg; access is then requested for the
        // contained children, not for the given ids.
        val containedIds = listChildIds(mediaAccess.requireContext(), *ids).toTypedArray()
        mediaAccess.requestAccess(containedIds, false)

        val context: ReactApplicationContext = mediaAccess.requireContext()
        deleteGroups(context, ids)
      }
    }
  }
}
