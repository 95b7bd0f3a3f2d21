/*
 * Tests the screen privacy module's secure flag on the activity window. Requests to secure the
 * screen are counted: the flag stays set while any request is outstanding, and a surplus release
 * does not push the count below zero. When no activity exists, the module reports false and
 * applies its state once the activity comes to the foreground.
 */
package unnamed

import android.app.Activity
import android.view.WindowManager
import expo.modules.kotlin.events.EventName
import host.createModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PririvanScreenPrivacyModuleTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val holder = createModule("PririvanScreenPrivacy", activity)

  /**
   * This reads FLAG_SECURE from the activity window's current layout attributes.
   */
  private fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

  @Test
  fun setSecureCountsOutstandingRequestsAndClampsAtZero() {
    holder.call("setSecure", listOf(true))
    assertTrue(secure())
    holder.call("setSecure", listOf(true))
    holder.call("setSecure", listOf(false))
    // Two requests and one release leave one request outstanding, so the flag stays set.
    assertTrue(secure())
    holder.call("setSecure", listOf(false))
    assertFalse(secure())
    holder.call("setSecure", listOf(false))
    // The extra release left the count at zero, not minus one, so this single request sets the
    // flag again.
    holder.call("setSecure", listOf(true))
    assertTrue(secure())
  }

  @Test
  fun stateWithoutActivityIsAppliedOnForeground() {
    val reactContext = holder.module.appContext.reactContext!!
    reactContext.currentActivity = null
    // With no current activity, the call returns false and the window stays unchanged.
    assertEquals(false, holder.call("setSecure", listOf(true)))
    assertFalse(secure())
    reactContext.currentActivity = activity
    // The pending request is applied when the activity comes to the foreground.
    holder.post(EventName.ACTIVITY_ENTERS_FOREGROUND)
    assertTrue(secure())
  }
}
