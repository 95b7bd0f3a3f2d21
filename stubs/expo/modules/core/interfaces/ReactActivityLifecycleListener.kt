/* Stand-in for the Expo modules host: a listener of the react activity's lifecycle. */
package expo.modules.core.interfaces

import android.app.Activity

interface ReactActivityLifecycleListener {
  fun onPause(activity: Activity) {}

  fun onResume(activity: Activity) {}

  fun onUserLeaveHint(activity: Activity) {}
}
