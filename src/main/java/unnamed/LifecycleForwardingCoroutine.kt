/*
 * Holds one suspend block whose work is picked by classId and run against a HostDelegate: case 0
 * builds a new react view from the host's launch options and puts it into the wrapped delegate,
 * while the other cases forward pause, resume or user-leave-hint to host.g and to each listener in
 * host.h.
 */
package unnamed

import android.os.Build
import kotlinx.coroutines.CoroutineScope

internal class LifecycleForwardingCoroutine(
    private val host: HostDelegate,
    private val classId: Int,
) {
    val block: suspend CoroutineScope.() -> Unit = {
        when (classId) {
            0 -> {
                host.c()
                host.m.K(Unit)
                // Runs only on O and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && host.isWideColorGamutEnabled) {
                    w73.C(host.f.window)
                }

                val launchOptions = host.composeLaunchOptions()
                val plainActivity = host.plainActivity
                val reactHost = host.reactHost
                host.g.mainComponentName
                val reactView = xj4(
                    plainActivity,
                    reactHost,
                    launchOptions,
                )

                // Put the new ReactDelegate into the wrapped delegate's private field
                val field = yi4::class.java.getDeclaredField("e")
                // The field is private, so access must be opened first; getDeclaredField throws if
                // no field named "e" exists.
                field.isAccessible = true
                field.set(host.g, reactView)

                // The component is loaded only after the new view is in place, and only when a
                // main component name is set.
                if (host.g.mainComponentName != null) {
                    HostDelegate.a(host)
                    HostDelegate.b(host, host.g.mainComponentName, false)
                }
            }
            1 -> {
                host.m.o()
                for (listener in host.h) {
                    // On pause the listeners run before host.g.onPause, while on resume host.g
                    // runs first.
                    listener.onPause(host.f)
                }
                host.c()
                host.g.onPause()
            }
            2 -> {
                host.m.o()
                host.g.onResume()
                for (listener in host.h) {
                    listener.onResume(host.f)
                }
            }
            else -> {
                host.m.o()
                for (listener in host.h) {
                    listener.onUserLeaveHint(host.f)
                }
                host.g.onUserLeaveHint()
            }
        }
    }
}
