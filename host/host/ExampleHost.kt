/*
 * The example host: does the app host's part for one module, under Robolectric with a real
 * Activity. It creates the module named on the command line through its definition, fires the
 * module's create and foreground hooks, calls the named functions in turn with their JSON
 * arguments, prints each result (and the events the module sent, and the activity it started) as a
 * JSON line, and destroys the module at the end. The files named in HOST_FILES (separated by ':')
 * are first copied into the app's external files folder, whose path stands for $FILES in the
 * arguments, as if the app had downloaded them there. A module with a view has it created in the
 * activity; a name that is one of its props sets that prop to the one JSON argument, each page a
 * WebView in it newly loads is printed, and the view is dropped at the end. A service that a call
 * starts is run, with its notification printed, until a call stops it. Two host steps stand among
 * the functions: "@post" '["EVENT_NAME"]' fires a lifecycle event, and "@wait" '[MS]' lets that
 * much time pass on the main looper.
 *
 * Usage: [HOST_FILES=F:F...] ./run-host MODULE FUNCTION 'JSON-ARGS' [FUNCTION 'JSON-ARGS' ...]
 */
package host

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Looper
import android.provider.MediaStore
import device.MediaStoreProvider
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.events.EventName
import expo.modules.kotlin.modules.Module
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.io.File
import kotlin.system.exitProcess

/** The modules this app's host loads. */
val MODULES: List<Class<out Module>> = listOf(
  unnamed.PririvanScreenPrivacyModule::class.java,
  unnamed.PririvanPdfModule::class.java,
  unnamed.AppUpdateModule::class.java,
  unnamed.ImageShrinkModule::class.java,
  unnamed.PririvanDiagramModule::class.java,
  unnamed.PririvanCallAudioModule::class.java,
  unnamed.LocationModule::class.java,
  unnamed.NotificationsModule::class.java,
)

object ExampleHost {
  @JvmStatic
  fun main(args: Array<String>) {
    require(args.isNotEmpty() && args.size % 2 == 1) { "usage: MODULE FUNCTION 'JSON-ARGS' [FUNCTION 'JSON-ARGS' ...]" }
    System.setProperty(ARGS_PROPERTY, args.joinToString(SEPARATOR))
    val result = JUnitCore().run(HostSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
  }
}

const val ARGS_PROPERTY = "host.args"
const val SEPARATOR = "\u0001"

/**
 * Creates the module whose definition gives [name], with the app's context and [activity], on a
 * device whose media store is the stand-in provider.
 */
fun createModule(name: String, activity: Activity): ModuleHolder {
  Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
  val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
  reactContext.currentActivity = activity
  val appContext = AppContext(reactContext)
  return MODULES.asSequence()
    .map { ModuleHolder(it.getDeclaredConstructor().newInstance(), appContext) }
    .firstOrNull { it.name == name }
    ?: throw IllegalArgumentException("no module is named $name")
}

fun fromJson(value: Any?): Any? = when (value) {
  JSONObject.NULL -> null
  is JSONArray -> List(value.length()) { fromJson(value.get(it)) }
  is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
  else -> value
}

fun toJson(value: Any?): Any? = if (value == null || value == Unit) JSONObject.NULL else JSONObject.wrap(value)

@RunWith(RobolectricTestRunner::class)
class HostSession {
  @Test
  fun run() {
    val args = System.getProperty(ARGS_PROPERTY)!!.split(SEPARATOR)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val holder = createModule(args[0], activity)
    val application = RuntimeEnvironment.getApplication()
    val files = application.getExternalFilesDir(null)!!
    System.getenv("HOST_FILES")?.split(':')?.filter { it.isNotEmpty() }?.forEach { File(it).copyTo(File(files, File(it).name), true) }
    holder.post(EventName.MODULE_CREATE)
    holder.post(EventName.ACTIVITY_ENTERS_FOREGROUND)
    val viewManager = holder.definition.viewManager
    val view = viewManager?.createView(activity, holder.module.appContext)?.also { activity.setContentView(it) }
    val web = (view as? ViewGroup)?.let { group -> List(group.childCount) { group.getChildAt(it) } }?.filterIsInstance<WebView>()?.firstOrNull()
    var page = web?.let { shadowOf(it).lastLoadDataWithBaseURL }
    val services = HashMap<String, ServiceController<Service>>()
    // The device's ringtone and notification sound, and each player the module makes.
    for (type in listOf(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION)) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, RingtoneManager.getDefaultUri(type)), MediaInfo(3000, 0))
    }
    val players = mutableListOf<MediaPlayer>()
    ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    for ((function, json) in args.drop(1).chunked(2)) {
      val line = JSONObject().put("call", function)
      try {
        val arguments = fromJson(JSONArray(json.replace("\$FILES", files.path))) as List<*>
        if (function == "@post") {
          holder.post(EventName.valueOf(arguments.single() as String))
        } else if (function == "@wait") {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((arguments.single() as Number).toLong()))
        } else if (view != null && function in viewManager.props) {
          viewManager.setProp(view, function, arguments.single())
        } else {
          line.put("result", toJson(holder.call(function, arguments)))
        }
      } catch (e: Exception) {
        line.put("error", e.message ?: e.javaClass.name)
      }
      shadowOf(Looper.getMainLooper()).idle()
      line.put("secureWindow", activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
      shadowOf(application).nextStartedService?.let { intent ->
        val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
        services[intent.component!!.className] = service.startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        line.put("startedService", JSONObject().put("name", intent.component!!.className)
          .put("title", notification?.extras?.getString(Notification.EXTRA_TITLE))
          .put("text", notification?.extras?.getString(Notification.EXTRA_TEXT)))
      }
      if (players.isNotEmpty()) line.put("soundsPlaying", players.count { shadowOf(it).state == ShadowMediaPlayer.State.STARTED })
      if (ShadowToneGenerator.getPlayedTones().isNotEmpty()) line.put("tonesPlayed", ShadowToneGenerator.getPlayedTones().size)
      shadowOf(application).nextStoppedService?.let { intent ->
        services.remove(intent.component!!.className)?.destroy()
        line.put("stoppedService", intent.component!!.className)
      }
      shadowOf(application).nextStartedActivity?.let {
        line.put("startedActivity", JSONObject().put("component", it.component?.className).put("action", it.action).put("data", it.dataString).put("type", it.type))
      }
      val events = holder.module.appContext.sentEvents
      if (events.isNotEmpty()) line.put("events", JSONArray(events.map { JSONObject().put("name", it.first).put("body", toJson(it.second)) }))
      events.clear()
      web?.let { shadowOf(it).lastLoadDataWithBaseURL }?.takeIf { it !== page }?.let {
        page = it
        line.put("loaded", JSONObject().put("baseUrl", it.baseUrl).put("javaScript", web.settings.javaScriptEnabled).put("data", it.data))
      }
      println(line)
    }
    if (view != null) {
      viewManager.destroyView(view)
      println(JSONObject().put("call", "destroyView").put("webViewDestroyed", web?.let { shadowOf(it).wasDestroyCalled() }))
    }
    holder.post(EventName.MODULE_DESTROY)
  }
}
