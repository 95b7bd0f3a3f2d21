/* Stand-in for the Expo modules host: the lifecycle events that the host fires on a module, and a listener. */
package expo.modules.kotlin.events

enum class EventName {
  MODULE_CREATE,
  MODULE_DESTROY,
  ACTIVITY_ENTERS_FOREGROUND,
  ON_USER_LEAVES_ACTIVITY,
}

/** A module's listener for [eventName]. */
class EventListener(val eventName: EventName, private val body: () -> Unit) : () -> Unit {
  override fun invoke() = body()
}
