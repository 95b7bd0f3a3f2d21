/*
 * Stand-in for the Expo modules host: a function that a module exports. The host hands it the
 * JavaScript arguments, which are converted to the parameter types the module's lambda declares.
 */
package expo.modules.kotlin.functions

import expo.modules.kotlin.Queues
import java.util.Base64

open class AnyFunction(
  val name: String,
  private val argTypes: Array<Class<*>>,
  private val body: (Array<Any?>) -> Any?,
) {
  var queue = Queues.DEFAULT

  fun call(args: List<Any?>): Any? {
    require(args.size == argTypes.size) { "$name takes ${argTypes.size} arguments, got ${args.size}" }
    return body(Array(args.size) { convert(args[it], argTypes[it]) })
  }

  companion object {
    /** Converts a JavaScript value (null, Boolean, Number, String, List or Map) to [type]. */
    fun convert(value: Any?, type: Class<*>): Any? {
      if (value == null || type.isInstance(value)) return value
      return when (type) {
        Int::class.javaObjectType, Int::class.javaPrimitiveType -> (value as Number).toInt()
        Long::class.javaObjectType, Long::class.javaPrimitiveType -> (value as Number).toLong()
        Double::class.javaObjectType, Double::class.javaPrimitiveType -> (value as Number).toDouble()
        Float::class.javaObjectType, Float::class.javaPrimitiveType -> (value as Number).toFloat()
        Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> value as Boolean
        // A Uint8Array: its bytes, or on the example host's command line their Base64 text.
        ByteArray::class.java -> if (value is String) Base64.getDecoder().decode(value) else (value as List<*>).map { (it as Number).toByte() }.toByteArray()
        else -> throw IllegalArgumentException("cannot convert ${value::class.java.name} to ${type.name}")
      }
    }
  }
}

class AsyncFunctionComponent(name: String, argTypes: Array<Class<*>>, body: (Array<Any?>) -> Any?) :
  AnyFunction(name, argTypes, body) {
  fun runOnQueue(queue: Queues): AsyncFunctionComponent = also { it.queue = queue }
}
