/*
 * Stand-in for the Expo modules host: a function that a module exports. The host hands it the
 * JavaScript arguments, which are converted to the parameter types the module's lambda declares.
 */
package expo.modules.kotlin.functions

import expo.modules.kotlin.Queues
import expo.modules.kotlin.types.AnyType
import expo.modules.kotlin.types.ReturnType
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
        Double::class.javaObjectType, Double::class.javaPrimitiveType -> (value as Number).toDouble()
        Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> value as Boolean
        // A Uint8Array, given as its Base64 text on the example host's command line.
        ByteArray::class.java -> Base64.getDecoder().decode(value as String)
        else -> throw IllegalArgumentException("cannot convert ${value::class.java.name} to ${type.name}")
      }
    }
  }
}

class AsyncFunctionComponent(name: String, argTypes: Array<Class<*>>, body: (Array<Any?>) -> Any?) :
  AnyFunction(name, argTypes, body) {
  fun runOnQueue(queue: Queues): AsyncFunctionComponent = also { it.queue = queue }
}

/**
 * A function built from argument types: each argument is converted by its [AnyType]. [returnKind]
 * tells the host how to hand back the result (0 boolean, 1 any object, 2 float, 3 int, 4 string).
 */
open class SyncFunctionComponent(
  name: String,
  argTypes: Array<AnyType>,
  body: (Array<Any?>) -> Any?,
  val returnKind: Int,
) : AnyFunction(name, Array(argTypes.size) { Any::class.java }, { args -> body(Array(args.size) { argTypes[it].convert(args[it]) }) }) {
  /** A function whose result goes back as [returnType] says, as any object. */
  constructor(name: String, argTypes: Array<AnyType>, @Suppress("UNUSED_PARAMETER") returnType: ReturnType, body: (Array<Any?>) -> Any?) :
    this(name, argTypes, body, 1)
}

/** A function whose result is a primitive or a string, as [returnKind] says. */
class TypedSyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?, returnKind: Int) :
  SyncFunctionComponent(name, argTypes, body, returnKind)
