/*
 * Drives the call audio module through its JavaScript-facing calls on a Robolectric activity and
 * checks the platform side effects. These include the notification channel, the started and
 * stopped foreground call service, and tick and microphone events sent back to JavaScript. They
 * also include picture-in-picture state, ringtone and tone playback, speakerphone reset, and
 * outline clipping of video views. Timing cases advance the main looper by hand with idle, so tick
 * and wake delays can be checked exactly.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import expo.modules.kotlin.events.EventName
import host.createModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** A video view as the call's WebRTC library names it. */
class SmallWebRTCView(context: Context) : FrameLayout(context)

@RunWith(RobolectricTestRunner::class)
class PririvanCallAudioModuleTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val holder = createModule("PririvanCallAudio", activity)
  private val application = activity.application
  /**
   * Events sent by the module are recorded as name and body pairs, in the order they were sent.
   */
  private val events = holder.module.appContext.sentEvents

  /**
   * This advances the main looper's clock by the given milliseconds and runs whatever falls due,
   * which is what lets the tick and wake timers fire.
   */
  private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  @Test
  fun callServiceRunsWithItsNotificationAndTicksReachJavaScript() {
    holder.call("ensureRingChannel", listOf("ring"))
    val manager = application.getSystemService(NotificationManager::class.java)!!
    assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("ring").importance)
    // The service is started through an intent captured by the shadow application, and it is then
    // built from that same intent so that its foreground notification can be checked.
    holder.call("startCallService", listOf("Ana", "00:01", false))
    val intent = shadowOf(application).nextStartedService
    val service = Robolectric.buildService(CallService::class.java, intent).create().startCommand(0, 1).get()
    assertEquals("Ana", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    holder.call("stopCallService", listOf())
    assertEquals(CallService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)

    holder.call("setCallTick", listOf(true))
    // With ticking on, 2.5 s of idle time yields exactly two ticks, each with wake false.
    idle(2500)
    assertEquals(listOf("onCallTick" to mapOf("wake" to false), "onCallTick" to mapOf("wake" to false)), events)
    holder.call("setCallTick", listOf(false))
    holder.call("setScheduleWake", listOf(500.0))
    // The second wake request replaces the first, so after 3 s only one wake tick has arrived
    // beyond the two earlier ticks.
    holder.call("setScheduleWake", listOf(800.0))
    idle(3000)
    assertEquals("onCallTick" to mapOf("wake" to true), events.drop(2).single())
  }

  @Test
  fun micSilencedIsSentWhileTheServiceWatchesTheMicrophone() {
    val audio = shadowOf(application.getSystemService(AudioManager::class.java))
    // This replaces the active recording configurations with one configuration whose silenced flag
    // is given, and true asks the shadow to notify registered callbacks.
    fun record(silenced: Boolean) = audio.setActiveRecordingConfigurations(
      listOf(AudioRecordingConfiguration(0, 1, 1, AudioFormat.Builder().build(), AudioFormat.Builder().build(), 0, "id.pririvan", 0, silenced, 0, arrayOf(), arrayOf())),
      true,
    )
    // The service is started with its third argument true, as the microphone watch in this test
    // needs.
    holder.call("startCallService", listOf("Ana", "", true))
    record(false)
    record(true)
    idle()
    // Going from not silenced to silenced sends one onMicSilenced event with no body.
    assertEquals(listOf("onMicSilenced" to null), events)
    holder.call("stopCallService", listOf())
    record(false)
    record(true)
    idle()
    // After the service stops, the same change sends nothing, so the count stays at one.
    assertEquals(1, events.size)
  }

  @Test
  fun pictureInPictureIsEnteredOnlyWhenEnabledAndLeftToTheFront() {
    holder.post(EventName.ON_USER_LEAVES_ACTIVITY)
    // Leaving the activity while picture-in-picture is disabled does not enter it.
    assertEquals(false, holder.call("isInPip", listOf()))
    holder.call("setPipEnabled", listOf(true))
    holder.post(EventName.ON_USER_LEAVES_ACTIVITY)
    assertEquals(true, holder.call("isInPip", listOf()))
    assertEquals(true, holder.call("isResumedWhileFloating", listOf()))
    holder.call("leavePip", listOf())
    val front = shadowOf(application).nextStartedActivity
    // Leaving picture-in-picture brings the activity back with a reorder-to-front intent, and the
    // resumed-while-floating state clears.
    assertTrue(front.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    assertEquals(false, holder.call("isResumedWhileFloating", listOf()))
  }

  @Test
  fun ringingStartsAndStopsAndSpeakerphoneResets() {
    // The default ringtone is registered with a duration so that the shadow media player can
    // prepare it.
    ShadowMediaPlayer.addMediaInfo(
      DataSource.toDataSource(application, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
      ShadowMediaPlayer.MediaInfo(3000, 0),
    )
    val players = mutableListOf<MediaPlayer>()
    ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    holder.call("startRinging", listOf())
    // Ringing plays one player in a loop, and stopping it takes that player to the END state.
    assertTrue(players.single().isPlaying && players.single().isLooping)
    holder.call("stopRinging", listOf())
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
    holder.call("startRingback", listOf())
    // Ringback plays one tone through the tone generator, not through a media player.
    assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    // No notification sound on this device: nothing plays, and the call survives.
    holder.call("playMessageSound", listOf())
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)

    val audio = application.getSystemService(AudioManager::class.java)!!
    @Suppress("DEPRECATION")
    audio.isSpeakerphoneOn = true
    // Resetting turns the speakerphone off even though it was on before.
    holder.call("resetSpeakerphone", listOf())
    @Suppress("DEPRECATION")
    assertFalse(audio.isSpeakerphoneOn)
  }

  @Test
  fun roundVideoViewsClipsOnlySmallWebRtcViewsAndNeedsAnActivity() {
    val root = FrameLayout(activity)
    // At 100 by 150 this view is the small one, and its plain child must be clipped as well.
    val small = SmallWebRTCView(activity).also { root.addView(it, FrameLayout.LayoutParams(100, 150)) }
    val inner = View(activity).also { small.addView(it) }
    // A view of the same class at 300 by 300 must be left unclipped.
    val large = SmallWebRTCView(activity).also { root.addView(it, FrameLayout.LayoutParams(300, 300)) }
    activity.setContentView(root, ViewGroup.LayoutParams(-1, -1))
    idle()
    holder.call("roundVideoViews", listOf(12))
    idle()
    assertTrue(small.clipToOutline && inner.clipToOutline)
    assertFalse(large.clipToOutline)

    // With no current activity, rounding is still accepted without failing, and the module stays
    // usable.
    holder.module.appContext.reactContext!!.currentActivity = null
    holder.call("roundVideoViews", listOf(12))
    idle()
    assertEquals(false, holder.call("isInPip", listOf()))
  }
}
