/*
 * Wraps React Native's activity delegate for the activity: the wrapped delegate, the activity, the
 * listeners of its lifecycle and the signal that the new react view is in place, which forwarded
 * lifecycle calls wait for. LifecycleForwardingCoroutine runs its steps.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import kotlinx.coroutines.CompletableDeferred

class HostDelegate(
    @JvmField val activity: Activity,
    @JvmField val delegate: ReactActivityDelegate,
    @JvmField val listeners: List<ReactActivityLifecycleListener>,
    val reactHost: ReactHost,
    val isWideColorGamutEnabled: Boolean,
    /** Runs at each step that brings the wrapped delegate up to date. */
    private val step: Runnable,
) {
    /** Completed once the react view is in place; forwarded calls await it. */
    @JvmField val ready = CompletableDeferred<Unit>()

    fun updateDelegate() = step.run()

    /** The launch options of the react view: the extras the activity was started with. */
    fun composeLaunchOptions(): Bundle? = activity.intent?.extras?.let(::Bundle)

    companion object {
        /** Shows the wrapped delegate's react view as the activity's content. */
        fun showReactView(host: HostDelegate) = host.activity.setContentView(host.delegate.reactDelegate!!.rootView)

        /** Loads the app [name] into the react view. */
        fun loadApp(host: HostDelegate, name: String, @Suppress("UNUSED_PARAMETER") deferred: Boolean) = host.delegate.loadApp(name)
    }
}
