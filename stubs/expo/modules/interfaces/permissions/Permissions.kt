/*
 * Stand-in for the Expo modules host: its permissions service. A prompt is answered as the device's
 * user has already answered it, by the permissions the app holds; a permission is declared when the
 * app's manifest asks for it.
 */
package expo.modules.interfaces.permissions

import android.content.Context
import android.content.pm.PackageManager

/** Takes the answer of a prompt: each permission asked for, with whether it is granted. */
fun interface PermissionsResponseListener {
  fun onResult(result: Map<String, Boolean>)
}

class Permissions(private val context: Context) {
  fun isGranted(name: String) = context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED

  fun askForPermissions(listener: PermissionsResponseListener, vararg names: String) =
    listener.onResult(names.associateWith(::isGranted))

  fun isDeclaredInManifest(name: String): Boolean {
    @Suppress("DEPRECATION")
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
    return info.requestedPermissions?.contains(name) == true
  }
}
