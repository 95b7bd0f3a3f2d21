/*
 * Stand-in for the Expo modules host: the base class of a native module, the definition DSL that
 * its definition() is written in, and the definition that the host reads back.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.events.EventName
import expo.modules.kotlin.functions.AnyFunction
import expo.modules.kotlin.functions.AsyncFunctionComponent
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.views.ViewManagerDefinition

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.sentEvents.add(name to body)
  }

  // The one-argument forms sit a level below the builder's own members, so that a definition
  // lambda with no parameters takes the no-argument form rather than being ambiguous.
  @Suppress("FunctionName")
  inline fun <R, reified P0> ModuleDefinitionBuilder.Function(name: String, crossinline body: (P0) -> R) =
    add(AnyFunction(name, arrayOf(P0::class.java)) { body(it[0] as P0) })

  @Suppress("FunctionName")
  inline fun <R, reified P0> ModuleDefinitionBuilder.AsyncFunction(name: String, crossinline body: (P0) -> R) =
    add(AsyncFunctionComponent(name, arrayOf(P0::class.java)) { body(it[0] as P0) })
}

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, AnyFunction>,
  val eventNames: List<String>,
  val listeners: Map<EventName, () -> Unit>,
  val viewManager: ViewManagerDefinition?,
)

@Suppress("FunctionName")
class ModuleDefinitionBuilder(val module: Module) {
  var moduleName: String? = null
  val functions = LinkedHashMap<String, AnyFunction>()
  private val eventNames = mutableListOf<String>()
  val listeners = LinkedHashMap<EventName, () -> Unit>()
  private var viewManager: ViewManagerDefinition? = null

  fun Name(name: String) {
    moduleName = name
  }

  fun setName(name: String) = Name(name)

  /** The host's conversion of JavaScript values, for a function's argument types. */
  fun converters() = AnyTypeProvider.converters

  fun functions(): MutableMap<String, AnyFunction> = functions

  fun Events(vararg names: String) {
    eventNames.addAll(names)
  }

  fun OnDestroy(body: () -> Unit) {
    listeners[EventName.MODULE_DESTROY] = body
  }

  fun OnActivityEntersForeground(body: () -> Unit) {
    listeners[EventName.ACTIVITY_ENTERS_FOREGROUND] = body
  }

  fun View(definition: ViewManagerDefinition) {
    viewManager = definition
  }

  fun <F : AnyFunction> add(function: F): F = function.also { functions[it.name] = it }

  inline fun <R> Function(name: String, crossinline body: () -> R) =
    add(AnyFunction(name, arrayOf()) { body() })

  inline fun <R, reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> R) =
    add(AnyFunction(name, arrayOf(P0::class.java, P1::class.java)) { body(it[0] as P0, it[1] as P1) })

  inline fun <R> AsyncFunction(name: String, crossinline body: () -> R) =
    add(AsyncFunctionComponent(name, arrayOf()) { body() })

  inline fun <R, reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R,
  ) = add(AsyncFunctionComponent(name, arrayOf(P0::class.java, P1::class.java, P2::class.java)) {
    body(it[0] as P0, it[1] as P1, it[2] as P2)
  })

  fun build() = ModuleDefinitionData(
    requireNotNull(moduleName) { "${module::class.java.name} has no Name" },
    functions,
    eventNames,
    listeners,
    viewManager,
  )
}

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder(this).apply(block).build()
