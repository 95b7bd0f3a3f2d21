/* Stand-in for the Expo modules host: its trace sections, as Android's system trace. */
package expo.modules.kotlin.tracing

import android.os.Trace

object ExpoTrace {
  fun begin(name: String) = Trace.beginSection(name)

  fun end() = Trace.endSection()
}
