/*
 * The types that PririvanCallAudioModule's definition finds already made, and the argument types
 * of its functions.
 */
package unnamed

import expo.modules.kotlin.types.AnyTypeProvider
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/** The type of [type] if the host already knows it, or null. */
fun knownType(type: Class<*>): KType? = AnyTypeProvider.types()[type.kotlin to false]?.lazyType?.type

/** The argument types of setCallTick, setPipEnabled, setScheduleWake, roundVideoViews, ensureRingChannel and startCallService. */
object CallAudioTypeProviders {
  val tickType: () -> KType = { typeOf<Boolean>() }
  val pipType: () -> KType = { typeOf<Boolean>() }
  val wakeType: () -> KType = { typeOf<Double>() }
  val roundType: () -> KType = { typeOf<Double>() }
  val channelType: () -> KType = { typeOf<String>() }
  val serviceTitleType: () -> KType = { typeOf<String>() }
  val serviceTextType: () -> KType = { typeOf<String>() }
  val serviceMicrophoneType: () -> KType = { typeOf<Boolean>() }
}
