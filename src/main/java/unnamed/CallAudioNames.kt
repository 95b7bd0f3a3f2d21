/*
 * The names under which PririvanCallAudioModule builds its definition: the host's trace, events,
 * listeners, return types and functions, the argument types of its functions, and the
 * picture-in-picture parameters builder.
 */
@file:Suppress("ClassName")

package unnamed

import android.app.PictureInPictureParams
import expo.modules.kotlin.events.EventName
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.types.KTypes
import expo.modules.kotlin.types.ReturnTypeProvider
import kotlin.reflect.KType
import kotlin.reflect.typeOf

typealias eh1 = EventName
typealias uw = expo.modules.kotlin.events.EventListener
typealias ty4 = expo.modules.kotlin.types.ReturnType
typealias uk5 = expo.modules.kotlin.functions.SyncFunctionComponent
typealias mz1 = ZeroArgFunction

fun ModuleDefinitionBuilder.k(name: String) = Name(name)

fun ModuleDefinitionBuilder.b(vararg names: String) = Events(*names)

/** The module's lifecycle listeners. */
fun ModuleDefinitionBuilder.n(): MutableMap<EventName, () -> Unit> = listeners

fun ModuleDefinitionBuilder.h() = converters()

fun ModuleDefinitionBuilder.j() = functions()

object m00 {
  fun f(name: String) = ModuleTrace.begin(name)

  fun h() = ModuleTrace.end()
}

/** Wraps a failure caught while describing a type, and tells such a value apart. */
object uy5 {
  fun p(exception: Throwable): Any = oy4(exception)
}

object py4 {
  fun b(value: Any?) = value is oy4
}

/** The return types the host has made. */
object vy4 {
  fun a() = ReturnTypeProvider.types()
}

object xn {
  /** The type of [type] if the host already knows it, or null. */
  fun q(type: Class<*>): KType? = AnyTypeProvider.types()[type.kotlin to false]?.lazyType?.type

  fun r(type: Class<*>, @Suppress("UNUSED_PARAMETER") arguments: List<Any>?): KType = KTypes.typeRef(type)
}

/** The argument types of setCallTick, setPipEnabled, setScheduleWake, roundVideoViews, ensureRingChannel and startCallService. */
object z50 {
  val s: () -> KType = { typeOf<Boolean>() }
  val t: () -> KType = { typeOf<Boolean>() }
  val u: () -> KType = { typeOf<Double>() }
  val v: () -> KType = { typeOf<Double>() }
  val w: () -> KType = { typeOf<String>() }
  val p: () -> KType = { typeOf<String>() }
  val q: () -> KType = { typeOf<String>() }
  val r: () -> KType = { typeOf<Boolean>() }
}

object w73 {
  fun f() = PictureInPictureParams.Builder()
}

/** Takes a builder call's result, which is not needed. */
object ql {
  fun o(@Suppress("UNUSED_PARAMETER") value: Any?) {}
}
