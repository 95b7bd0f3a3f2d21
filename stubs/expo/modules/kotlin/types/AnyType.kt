/*
 * Stand-in for the Expo modules host: the argument types of a function, by which the host converts
 * each JavaScript argument to the parameter type that the module's function declares.
 */
package expo.modules.kotlin.types

import expo.modules.kotlin.functions.AnyFunction
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

/** The basic types the host converts natively, with their Kotlin classes. */
enum class CppType(val kClass: KClass<*>) { STRING(String::class), INT(Int::class), DOUBLE(Double::class), BOOLEAN(Boolean::class) }

object KClassifiers {
  fun forBasicType(type: CppType): KClassifier = type.kClass
}

object KTypes {
  fun classRef(type: Class<*>): KClass<*> = type.kotlin

  fun typeRef(type: Class<*>): KType = Reflection.typeOf(type)

  fun typeRef(type: Class<*>, first: KTypeProjection, second: KTypeProjection): KType = Reflection.typeOf(type, first, second)
}

/** A type that is made only when first needed, by [typeProvider] (a `() -> KType`). */
class LazyKType(val classifier: KClassifier, typeProvider: Any) {
  @Suppress("UNCHECKED_CAST")
  private val provider = typeProvider as () -> KType

  val type: KType by lazy { provider() }
}

object LazyKTypes {
  fun fromType(type: KType): LazyKType = LazyKType(type.classifier!!, { type })
}

/** Converts a JavaScript value to a Java class. */
fun interface TypeConverterProvider {
  fun convert(value: Any?, type: Class<*>): Any?
}

/** Converts by [converters], or by the host's own ones when none are given. */
class AnyType(val lazyType: LazyKType, private val converters: TypeConverterProvider?) {
  fun convert(value: Any?): Any? = (converters ?: AnyTypeProvider.converters).convert(value, (lazyType.type.classifier as KClass<*>).java)
}

/** The argument types the host knows before any module asks: the basic ones, not nullable. */
object AnyTypeProvider {
  /** The host's conversion of JavaScript values (AnyFunction.convert). */
  val converters = TypeConverterProvider(AnyFunction::convert)

  private val known: Map<Pair<KClass<*>, Boolean>, AnyType> = CppType.values().associate {
    (it.kClass to false) to AnyType(LazyKTypes.fromType(KTypes.typeRef(it.kClass.java)), converters)
  }

  fun types(): Map<Pair<KClass<*>, Boolean>, AnyType> = known
}

/** How the host hands a function's result back to JavaScript: as a value of [type]. */
class ReturnType(val type: KType)

/** The return types the host has made, by class. */
object ReturnTypeProvider {
  private val types = HashMap<Class<*>, ReturnType>()

  fun types(): MutableMap<Class<*>, ReturnType> = types
}
