/* Stand-in for the Expo modules host: what a module reaches of the app through its appContext. */
package expo.modules.kotlin

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.interfaces.permissions.Permissions
import java.lang.ref.WeakReference

class AppContext(val reactContext: ReactApplicationContext?) {
  val reactContextHolder = WeakReference(reactContext)

  val currentActivity: Activity?
    get() = reactContext?.currentActivity

  /** The host's permissions service, while the react context lives. */
  val permissions: Permissions?
    get() = reactContextHolder.get()?.let(::Permissions)

  /** Every event that a module sent, in order: its name and body. */
  val sentEvents = mutableListOf<Pair<String, Map<String, Any?>?>>()
}
