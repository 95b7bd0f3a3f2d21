/*
 * Stand-in for React Native's activity delegate, its react delegate and host: the JavaScript app is
 * not run here, so the delegate keeps the lifecycle calls it is given, in order, and the react
 * delegate (in the private field e) the app it was told to load into its root view.
 */
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

class ReactHost

class ReactDelegate(activity: Activity, val reactHost: ReactHost, val launchOptions: Bundle?) {
  val rootView = FrameLayout(activity)

  var appName: String? = null
    private set

  fun loadApp(name: String) {
    appName = name
  }
}

class ReactActivityDelegate(val mainComponentName: String?) {
  private var e: ReactDelegate? = null

  val reactDelegate: ReactDelegate?
    get() = e

  val calls = mutableListOf<String>()

  fun loadApp(name: String) = e!!.loadApp(name)

  fun onPause() {
    calls.add("onPause")
  }

  fun onResume() {
    calls.add("onResume")
  }

  fun onUserLeaveHint() {
    calls.add("onUserLeaveHint")
  }
}
