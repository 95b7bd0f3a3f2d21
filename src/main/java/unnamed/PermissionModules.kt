/*
 * The location and notifications modules as far as PermissionRequest runs for them: each asks the
 * host's permissions service through it and answers with its status; and the pieces of the prompt,
 * the listener that resumes the waiting call and the exception for a permission that cannot be
 * asked for.
 */
package unnamed

import android.Manifest
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocationModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ExpoLocation")
        AsyncFunction("requestForegroundPermissionsAsync") {
            runBlocking { PermissionRequest(this@LocationModule, 0).invoke(this, arrayOf()) }
        }
    }

    /** Whether fine or coarse location is granted, and which. */
    fun permissionStatus(): Map<String, Any> {
        val permissions = appContext.permissions ?: throw MissingPermissionException('\u0000', 0)
        val fine = permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = permissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        return mapOf(
            "status" to if (fine || coarse) "granted" else "denied",
            "granted" to (fine || coarse),
            "android" to mapOf("accuracy" to if (fine) "fine" else if (coarse) "coarse" else "none"),
        )
    }
}

class NotificationsModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ExpoNotificationPermissionsModule")
        AsyncFunction("requestPermissionsAsync") {
            runBlocking { PermissionRequest(this@NotificationsModule, 1).invoke(this, arrayOf()) }
        }
    }

    val reactContext: ReactApplicationContext
        get() = appContext.requireReactContext()

    companion object {
        /** The host's permissions service for [module]. */
        fun permissionsOf(module: NotificationsModule): Permissions =
            module.appContext.permissions ?: throw MissingPermissionException('\u0000', 0)
    }
}

object PermissionsManager {
    fun askForPermissions(permissions: Permissions, listener: PermissionsResponseListener, vararg names: String) =
        permissions.askForPermissions(listener, *names)
}

/** Resumes [continuation] with the prompt's answer (kind 0). */
class PermissionsResultListener(private val continuation: Continuation<Any?>, private val kind: Int) : PermissionsResponseListener {
    override fun onResult(result: Map<String, Boolean>) = when (kind) {
        0 -> continuation.resume(result)
        else -> throw IllegalArgumentException("no permissions listener $kind")
    }
}

/** Asks for [names] and waits for the answer. */
suspend fun awaitPermissions(permissions: Permissions, names: Array<String>): Any? =
    suspendCoroutine { PermissionsManager.askForPermissions(permissions, PermissionsResultListener(it, 0), *names) }

/** Whether the app may post notifications now. */
fun notificationPermissionResponse(permissions: Permissions, context: Context): Map<String, Any> {
    val granted = NotificationManagerCompat.from(context).areNotificationsEnabled() &&
        (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || permissions.isGranted(Manifest.permission.POST_NOTIFICATIONS))
    return mapOf("status" to if (granted) "granted" else "denied", "granted" to granted)
}

/** A permission that cannot be asked for: the service is missing, or a permission is not declared. */
class MissingPermissionException private constructor(message: String, @Suppress("UNUSED_PARAMETER") unit: Unit) : Exception(message) {
    constructor(permission: String) : this("The $permission permission is not declared in the app's manifest", Unit)

    /** The host's permissions service is missing. */
    constructor(@Suppress("UNUSED_PARAMETER") marker: Char, @Suppress("UNUSED_PARAMETER") mask: Int) :
        this("The permissions service is not available", Unit)
}
