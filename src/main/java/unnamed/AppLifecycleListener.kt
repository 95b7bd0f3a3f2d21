/*
 * A package that the host loads, and the listener of the application's lifecycle it gives: the
 * host asks each package for its listeners and calls them as the application starts. Stand-in:
 * the listener that LiveKitExpoPackage hands the host does nothing on create, since what it would
 * set up is LiveKit's own and not here.
 */
package unnamed

import android.app.Application
import android.content.Context

interface ReactNativePackage {
    fun createApplicationLifecycleListeners(context: Context): List<AppLifecycleListener> = emptyList()
}

/** Called by the host when the application is created; by default it does nothing then. */
open class AppLifecycleListener {
    open fun onCreate(application: Application) {}
}
