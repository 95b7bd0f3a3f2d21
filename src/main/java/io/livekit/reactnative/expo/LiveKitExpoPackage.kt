/*
 * Host package that returns a list holding one new AppLifecycleListener each time the host asks
 * for application lifecycle listeners.
 */
package io.livekit.reactnative.expo

import android.content.Context
import unnamed.AppLifecycleListener
import unnamed.ReactNativePackage

/** Registers the application lifecycle listener with the host. */
public class LiveKitExpoPackage : ReactNativePackage {

    override fun createApplicationLifecycleListeners(context: Context): List<AppLifecycleListener> {
        return listOf(AppLifecycleListener())
    }
}
