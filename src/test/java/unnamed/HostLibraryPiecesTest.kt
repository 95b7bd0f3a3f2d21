/*
 * Drives pieces of host libraries directly, each built by hand with plain lambdas or recording
 * objects as its collaborators. The pieces are a lifecycle listener factory, a request queue and
 * its retry path, media deletion, permission prompts, indexed property accessors, the forms of a
 * video playback task, activity lifecycle forwarding and a result launcher. Most asserts read back
 * the lists those collaborators fill, so both the entries and their order are checked. Robolectric
 * sets up a fresh activity for each test, and permissions and network state are changed through
 * its shadows between steps.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.MediaStore
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.bridge.ReadableArray
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import expo.modules.location.records.LocationTaskServiceOptions
import expo.modules.video.player.VideoPlayer
import host.createModule
import io.livekit.reactnative.expo.LiveKitExpoPackage
import io.livekit.reactnative.webrtc.WebRTCModule
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class HostLibraryPiecesTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val application = activity.application

  @Test
  fun liveKitPackageGivesOneNewListenerEachTime() {
    // Each call gives exactly one listener, and a second package gives a different instance, so
    // listeners are not shared between packages.
    val first = LiveKitExpoPackage().createApplicationLifecycleListeners(application)
    assertEquals(1, first.size)
    assertNotSame(first[0], LiveKitExpoPackage().createApplicationLifecycleListeners(application)[0])
  }

  @Test
  fun queuedItemsGoAtTheirIndexOrEndAndPreparedRequestsReachTheCallback() {
    val delivered = mutableListOf<Any?>()
    val emitted = mutableListOf<Any?>()
    // TaskHost's lambdas record delivered results, emitted values and prepared bodies, so the
    // lists below show which path each runnable took.
    val host = TaskHost(RequestQueueManager(), { delivered.add(it) }, { emitted.add(it) }, { "prepared ${it.body}" })
    // -1 appends a and b at the end, then index 1 inserts x between them, giving a, x, b; each
    // insert reports CallbackSuccess to its callback.
    DeferredAction(ServiceHolder(host), -1, listOf("a", "b"), RequestCallback { delivered.add(it) }, 0).run()
    DeferredAction(ServiceHolder(host), 1, listOf("x"), RequestCallback { delivered.add(it) }, 0).run()
    assertEquals(listOf("a", "x", "b"), host.queueManager.queue.items)
    assertEquals(listOf(CallbackSuccess, CallbackSuccess), delivered)

    // All three runs deliver prepared text, and the emit lambda gets the raw body once and
    // EmptyValues.EMPTY once, as the asserts below check.
    ResultRunnable(host, Request(Flags(17), "body"), 0).run()
    ResultRunnable(host, Request(Flags(17), "body"), 1).run()
    ResultRunnable(host, Request(Flags(3), "other"), 1).run()
    assertEquals(listOf("prepared body", "prepared body", "prepared other"), delivered.drop(2))
    assertEquals("body", emitted[0])
    assertSame(EmptyValues.EMPTY, emitted[1])

    val webrtc = WebRTCModule()
    val array = object : ReadableArray {}
    // With form 2, the action passes the id, the method name and the array unchanged to the module
    // as one recorded call.
    DeferredAction(webrtc, 4, "addIceCandidate", array, 2).run()
    assertEquals(Triple(4, "addIceCandidate", array), webrtc.calls.single())
  }

  @Test
  fun requestIsSentWhenConnectedQueuedWhenNotAndRescheduledOnNetworkFailure() {
    // The shadow lets the test switch between no active network and a connected Wi-Fi network.
    val connectivity = shadowOf(application.getSystemService(ConnectivityManager::class.java))
    val sent = mutableListOf<Int>()
    var failing = false
    // The send lambda records each attempt number, or throws NetworkCheckException while failing
    // is set.
    val target = RetryTarget(application) { _, attempt -> if (failing) throw NetworkCheckException("lost") else sent.add(attempt) }
    var callbacks = 0
    val request = Request(Flags(), "r")
    // With no active network nothing is sent; the action queues a QueueAction and then a
    // RetryAction instead.
    connectivity.setActiveNetworkInfo(null)
    DeferredAction(target, request, 1) { callbacks++ }.run()
    assertEquals(listOf<Int>(), sent)
    assertEquals(listOf(QueueAction::class.java, RetryAction::class.java), target.workQueue.pending.map { it.javaClass })

    connectivity.setActiveNetworkInfo(
      ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
    )
    // Once the network is connected, running the pending work sends attempt 1.
    target.workQueue.runPending()
    assertEquals(listOf(1), sent)

    failing = true
    // A send failure puts another RetryAction at the end of the queue.
    DeferredAction(target, request, 2) { callbacks++ }.run()
    assertTrue(target.workQueue.pending.last() is RetryAction)
    failing = false
    target.workQueue.runPending()
    // The retry sends attempt 3, one past the failed attempt 2, and both runs reached their
    // callback.
    assertEquals(listOf(1, 3), sent)
    assertEquals(2, callbacks)
  }

  @Test
  fun mediaIsDeletedByIdsOrByTheirGroupsChildrenWithPermission() {
    val holder = createModule("ExpoLocation", activity)
    val resolver = application.contentResolver
    // Three images in two buckets: ids 1 and 2 in bucket a, id 3 in bucket b.
    for ((id, group) in listOf(1 to "a", 2 to "a", 3 to "b")) {
      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("_id", id); put("bucket_id", group) })
    }
    val access = MediaAccess(holder.module.appContext)
    fun remaining() = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }
    // Without storage permission, the delete throws SecurityException.
    assertThrows(SecurityException::class.java) { runBlocking { DeleteFilesByIdsLambda(access, 0).invoke(this, arrayOf(arrayOf("1"))) } }
    shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Deleting ids 1 and 3 reports two rows removed and leaves only id 2.
    assertEquals(2, runBlocking { DeleteFilesByIdsLambda(access, 0).invoke(this, arrayOf(arrayOf("1", "3"))) })
    assertEquals(1, remaining())
    // Form 1 takes bucket ids; bucket a now holds only id 2, so one row goes and none remain.
    assertEquals(1, runBlocking { DeleteFilesByIdsLambda(access, 1).invoke(this, arrayOf(arrayOf("a"))) })
    assertEquals(0, remaining())
  }

  @Test
  fun permissionPromptsAnswerWithStatusOrFailWhenTheyCannotBeAsked() {
    val location = createModule("ExpoLocation", activity)
    // With no location permission granted, the prompt answers denied.
    assertEquals("denied", (location.call("requestForegroundPermissionsAsync", listOf()) as Map<*, *>)["status"])
    shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    val status = location.call("requestForegroundPermissionsAsync", listOf()) as Map<*, *>
    // Only the coarse permission is granted, so the android section reports coarse accuracy.
    assertEquals(mapOf("accuracy" to "coarse"), status["android"])

    val notifications = createModule("ExpoNotificationPermissionsModule", activity)
    shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    assertEquals(true, (notifications.call("requestPermissionsAsync", listOf()) as Map<*, *>)["granted"])
    // With the package's requested permissions emptied, the prompt throws
    // MissingPermissionException even though the permission was granted.
    shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).requestedPermissions = arrayOf()
    assertThrows(MissingPermissionException::class.java) { notifications.call("requestPermissionsAsync", listOf()) }

    // With the react context holder cleared, the location prompt throws MissingPermissionException
    // as well.
    location.module.appContext.reactContextHolder.clear()
    assertThrows(MissingPermissionException::class.java) { location.call("requestForegroundPermissionsAsync", listOf()) }
  }

  @Test
  fun locationOptionsAreReadAndWrittenByIndex() {
    val options = LocationTaskServiceOptions()
    val properties = LocationTaskServiceOptionsProperties.definition.properties
    // Properties are reached by position: 0 is the notification title and 2 takes a boolean; the
    // two left unset read as an empty string and null.
    properties[0].set(options, "Tracking")
    properties[2].set(options, true)
    assertEquals("Tracking", options.notificationTitle)
    assertEquals(listOf("Tracking", "", true, null), properties.map { it.get(options) })
    // Index 4 lies past the four properties and throws IndexOutOfBoundsException.
    assertThrows(IndexOutOfBoundsException::class.java) { LocationTaskServiceOptionsProperties().`__pika$PropertyGet`(options, 4) }
  }

  @Test
  fun videoPlayerIsMutedAndUnmutedInEachForm() {
    // 0.7 is the starting volume that unmuting must restore.
    val player = VideoPlayer(0.7f)
    val results = mutableListOf<Any?>()
    val completion = object : ContinuationHandle {
      override fun resumeWith(result: Any?) {
        results.add(result)
      }
    }
    // Forms 0 and 1 with true mute the player, setting the engine's mute flag to 1 and its volume
    // to 0.
    VideoPlaybackTask(player, true, null, 0).invoke(null, completion)
    VideoPlaybackTask(player, true, null, 1).invoke(null, completion)
    assertEquals(1, player.engine.muteFlag)
    assertEquals(0f, player.engine.volume)
    // Form 2 sets whether the audio tracks are off from the flag, here false.
    VideoPlaybackTask(player, false, null, 2).invoke(null, completion)
    assertFalse(player.audioTracksOff)
    // Form 1 with false restores the volume of 0.7 given at construction.
    VideoPlaybackTask(player, false, null, 1).invoke(null, completion)
    assertEquals(0.7f, player.engine.volume)
    VideoPlaybackTask(player, true, null, 2).invoke(null, completion)
    assertTrue(player.audioTracksOff)

    val failure = IllegalStateException("failed")
    // Through resumeWith, the failure reaches the completion with the very same exception, and the
    // mute flag set earlier stays 1, so this form did no work.
    VideoPlaybackTask(player, false, completion, 0).resumeWith(ResultFailure(failure))
    assertSame(failure, (results.single() as ResultFailure).exception)
    assertEquals(1, player.engine.muteFlag)
  }

  @Test
  fun lifecycleCallsWaitForTheReactViewAndReachListenersInOrder() {
    // The delegate logs every call it receives in calls, and the listener appends to the same
    // list, giving one ordered log.
    val delegate = ReactActivityDelegate("main")
    val listener = object : ReactActivityLifecycleListener {
      override fun onPause(activity: Activity) {
        delegate.calls.add("listener onPause")
      }

      override fun onResume(activity: Activity) {
        delegate.calls.add("listener onResume")
      }

      override fun onUserLeaveHint(activity: Activity) {
        delegate.calls.add("listener onUserLeaveHint")
      }
    }
    activity.intent = Intent().putExtra("deepLink", "x")
    // The last lambda appends step to the shared log whenever HostDelegate runs it.
    val host = HostDelegate(activity, delegate, listOf(listener), ReactHost(), false) { delegate.calls.add("step") }
    runBlocking {
      // Form 1 is launched first, but the log is still empty after yield; it completes only once
      // form 0 has run in the same blocking scope.
      launch { LifecycleForwardingCoroutine(host, 1).block(this) }
      yield()
      assertEquals(listOf<String>(), delegate.calls)
      LifecycleForwardingCoroutine(host, 0).block(this)
    }
    runBlocking {
      LifecycleForwardingCoroutine(host, 2).block(this)
      LifecycleForwardingCoroutine(host, 3).block(this)
    }
    // Listeners see onPause and onUserLeaveHint before the delegate, but onResume only after it.
    assertEquals(
      listOf("step", "listener onPause", "step", "onPause", "onResume", "listener onResume", "listener onUserLeaveHint", "onUserLeaveHint"),
      delegate.calls,
    )
    // The React delegate gets the component name main, the intent's extras as launch options, and
    // a root view set as the content view's first child.
    val react = delegate.reactDelegate!!
    assertEquals("main", react.appName)
    assertEquals("x", react.launchOptions!!.getString("deepLink"))
    assertSame(react.rootView, activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0))
  }

  @Test
  fun launcherStartsRegisteredKeysAndUnmarksFailedOnes() {
    // A registered key launches with its request code 7 and is recorded as launched.
    val registry = ResultRegistry(activity)
    registry.requestCodes["pick"] = 7
    ActivityLauncher(registry, "pick", { _, input -> Intent(Intent.ACTION_PICK).putExtra("input", input as String) }, 0).launch2("photo")
    assertEquals(7, shadowOf(activity).nextStartedActivityForResult.requestCode)
    assertEquals(listOf("pick"), registry.launchedKeys)

    registry.requestCodes["broken"] = 8
    // When building the intent throws, the exception propagates and the failed key is not left in
    // launchedKeys.
    assertThrows(IllegalArgumentException::class.java) {
      ActivityLauncher(registry, "broken", { _, _ -> throw IllegalArgumentException("no intent") }, 1).launch2(null)
    }
    assertEquals(listOf("pick"), registry.launchedKeys)

    // After unregister, launching the same key throws IllegalStateException, and no key is marked
    // as launched any more.
    ActivityLauncher(registry, "pick", { _, _ -> Intent() }, 0).unregister()
    val error = assertThrows(IllegalStateException::class.java) {
      ActivityLauncher(registry, "pick", { _, _ -> Intent() }, 0).launch2("photo")
    }
    assertTrue(error.message!!.startsWith("Attempting to launch an unregistered ActivityResultLauncher with contract "))
    assertTrue(registry.launchedKeys.isEmpty())
  }
}
