/*
 * Wraps React Native's activity delegate for the activity: the wrapped delegate (g), the activity
 * (f), the listeners of its lifecycle (h) and the signal (m) that the new react view is in place,
 * which forwarded lifecycle calls wait for. LifecycleForwardingCoroutine runs its steps.
 */
@file:Suppress("ClassName")

package unnamed

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import com.facebook.react.ReactHost
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import kotlinx.coroutines.CompletableDeferred

typealias yi4 = com.facebook.react.ReactActivityDelegate
typealias xj4 = com.facebook.react.ReactDelegate

class HostDelegate(
    @JvmField val f: Activity,
    @JvmField val g: yi4,
    @JvmField val h: List<ReactActivityLifecycleListener>,
    val reactHost: ReactHost,
    val isWideColorGamutEnabled: Boolean,
    /** Runs at each step that brings the wrapped delegate up to date (c). */
    private val step: Runnable,
) {
    @JvmField val m = ReadySignal()

    val plainActivity: Activity
        get() = f

    fun c() = step.run()

    /** The launch options of the react view: the extras the activity was started with. */
    fun composeLaunchOptions(): Bundle? = f.intent?.extras?.let(::Bundle)

    companion object {
        /** Shows the wrapped delegate's react view as the activity's content. */
        fun a(host: HostDelegate) = host.f.setContentView(host.g.reactDelegate!!.rootView)

        /** Loads the app [name] into the react view. */
        fun b(host: HostDelegate, name: String, @Suppress("UNUSED_PARAMETER") deferred: Boolean) = host.g.loadApp(name)
    }
}

/** Set once the react view is in place (K); forwarded calls wait for it (o). */
class ReadySignal {
    private val ready = CompletableDeferred<Unit>()

    fun K(value: Unit) = ready.complete(value)

    suspend fun o() = ready.await()
}

/** Shows the window in wide colour gamut. */
fun w73.C(window: Window) {
    window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
}
