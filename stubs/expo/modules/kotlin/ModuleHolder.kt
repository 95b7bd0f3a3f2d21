/*
 * Stand-in for the Expo modules host: holds one created module with its definition, calls its
 * functions on the queue each one asks for, and fires its lifecycle listeners.
 */
package expo.modules.kotlin

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.events.EventName
import expo.modules.kotlin.modules.Module
import java.util.concurrent.FutureTask

class ModuleHolder(val module: Module, appContext: AppContext) {
  init {
    module.appContext = appContext
  }

  val definition = module.definition()

  val name: String
    get() = definition.name

  fun call(functionName: String, args: List<Any?>): Any? {
    val function = definition.functions[functionName]
      ?: throw IllegalArgumentException("$name has no function $functionName")
    val main = Looper.getMainLooper()
    if (function.queue != Queues.MAIN || Looper.myLooper() == main) return function.call(args)
    val task = FutureTask { function.call(args) }
    Handler(main).post(task)
    return task.get()
  }

  fun post(event: EventName) {
    definition.listeners[event]?.invoke()
  }
}
