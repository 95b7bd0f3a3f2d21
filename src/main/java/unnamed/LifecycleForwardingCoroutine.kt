/*
 * Holds one suspend block whose work is picked by classId and run against a HostDelegate: case 0
 * builds a new react view from the host's launch options and puts it into the wrapped delegate,
 * while the other cases forward pause, resume or user-leave-hint to host.delegate and to each
 * listener in host.listeners.
 */
package unnamed

import android.content.pm.ActivityInfo
import android.os.Build
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactDelegate
import kotlinx.coroutines.CoroutineScope

internal class LifecycleForwardingCoroutine(
    private val host: HostDelegate,
    private val classId: Int,
) {
    val block: suspend CoroutineScope.() -> Unit = {
        when (classId) {
            0 -> {
                host.updateDelegate()
                host.ready.complete(Unit)
                // Runs only on O and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && host.isWideColorGamutEnabled) {
                    host.activity.window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
                }

                val launchOptions = host.composeLaunchOptions()
                val plainActivity = host.activity
                val reactHost = host.reactHost
                host.delegate.mainComponentName
                val reactView = ReactDelegate(
                    plainActivity,
                    reactHost,
                    launchOptions,
                )

                // Put the new ReactDelegate into the wrapped delegate's private field
                val field = ReactActivityDelegate::class.java.getDeclaredField("e")
                // The field is private, so access must be opened first; getDeclaredField throws if
                // no field named "e" exists.
                field.isAccessible = true
                field.set(host.delegate, reactView)

                // The component is loaded only after the new view is in place, and only when a
                // main component name is set.
                if (host.delegate.mainComponentName != null) {
                    HostDelegate.showReactView(host)
                    HostDelegate.loadApp(host, host.delegate.mainComponentName, false)
                }
            }
            1 -> {
                host.ready.await()
                for (listener in host.listeners) {
                    // On pause the listeners run before host.delegate.onPause, while on resume host.delegate
                    // runs first.
                    listener.onPause(host.activity)
                }
                host.updateDelegate()
                host.delegate.onPause()
            }
            2 -> {
                host.ready.await()
                host.delegate.onResume()
                for (listener in host.listeners) {
                    listener.onResume(host.activity)
                }
            }
            else -> {
                host.ready.await()
                for (listener in host.listeners) {
                    listener.onUserLeaveHint(host.activity)
                }
                host.delegate.onUserLeaveHint()
            }
        }
    }
}
