/*
 * Runs a permission prompt for a module call and returns the status afterwards. invoke chooses the
 * path from kind and casts the module to match, so a kind that does not fit the module's type
 * throws ClassCastException. Status is read from the module only after the prompt finishes.
 */
package unnamed

import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.suspendCoroutine

/**
 * Permission request run by the location module (kind 0) and by the notifications
 * module (any other kind). The call's scope and arguments are not used.
 */
public class PermissionRequest(
    private val module: Module,
    private val kind: Int,
) : suspend (CoroutineScope, Array<Any?>) -> Any? {

    override suspend fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? =
        when (kind) {
            0 -> requestLocation(module as LocationModule)
            else -> requestNotifications(module as NotificationsModule)
        }

    // Asks for fine and coarse location, then answers with the module's status.
    private suspend fun requestLocation(module: LocationModule): Any? {
        // If the app context has no permissions service, this throws before any prompt is shown.
        val permissions = module.appContext.permissions ?: throw MissingPermissionException('\u0000', 0)
        val names = arrayOf(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
        )
        // The coroutine stays suspended until the listener resumes the continuation. The value it
        // resumes with is dropped, and the answer comes from permissionStatus below.
        suspendCoroutine<Any?> { continuation ->
            PermissionsManager.askForPermissions(permissions, PermissionsResultListener(continuation, 0), *names)
        }
        return module.permissionStatus()
    }

    // On API 33 and up, POST_NOTIFICATIONS must be declared in the manifest and is asked for first.
    private suspend fun requestNotifications(module: NotificationsModule): Any? {
        val permissions = NotificationsModule.permissionsOf(module)
        // Below API 33, no prompt is shown and the current notification permissions are reported
        // as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!permissions.isDeclaredInManifest("android.permission.POST_NOTIFICATIONS")) {
                throw MissingPermissionException("POST_NOTIFICATIONS")
            }
            awaitPermissions(permissions, arrayOf("android.permission.POST_NOTIFICATIONS"))
        }
        // The permissions are fetched again after the prompt so that the response reflects the
        // user's answer.
        val current = NotificationsModule.permissionsOf(module)
        val context: ReactApplicationContext = module.reactContext
        return notificationPermissionResponse(current, context)
    }
}
