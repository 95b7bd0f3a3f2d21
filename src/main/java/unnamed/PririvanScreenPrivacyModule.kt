/*
 * Applies screen privacy to the current Android activity. setSecure keeps a count of outstanding
 * secure requests, and setRecentsPictureHidden stores a separate flag. Each call runs on the main
 * queue and reapplies the combined state to the activity. Returning to the foreground reapplies
 * the state too, so the activity shown then gets it as well.
 */
package unnamed

import android.os.Build
import android.view.WindowManager
import expo.modules.kotlin.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PririvanScreenPrivacyModule : Module() {
  private var forceHidden = false
  private var secureRequests = 0

  override fun definition() = ModuleDefinition {
    Name("PririvanScreenPrivacy")

    AsyncFunction("setRecentsPictureHidden") { shouldHide: Boolean ->
        forceHidden = shouldHide
        applySecureFlags()
      }
      .runOnQueue(Queues.MAIN)

    AsyncFunction("setSecure") { secure: Boolean ->
        secureRequests =
          if (secure) {
            // For example, two true calls followed by one false call leave the count at 1, so
            // FLAG_SECURE stays set; surplus false calls clamp at 0.
            secureRequests + 1
          } else {
            (secureRequests - 1).coerceAtLeast(0)
          }
        applySecureFlags()
      }
      .runOnQueue(Queues.MAIN)

    OnActivityEntersForeground {
      applySecureFlags()
    }
  }

  private fun applySecureFlags(): Boolean {
    // Without an activity nothing changes and false is returned, but the stored state is applied
    // on the next foreground event.
    val activity = appContext.currentActivity ?: return false
    val window = activity.window

    if (secureRequests > 0) {
      window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // On API 33 and later, the recents screenshot is disabled whenever hiding is forced or any
      // secure request is outstanding.
      activity.setRecentsScreenshotEnabled(!forceHidden && secureRequests <= 0)
    }

    return true
  }
}
