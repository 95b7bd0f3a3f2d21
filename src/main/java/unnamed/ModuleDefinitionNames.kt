/*
 * The names under which PririvanDiagramModule and PririvanCallAudioModule build their definitions:
 * the host's module, definition builder, argument types and views, and the failed result of a
 * type description.
 */
@file:Suppress("ClassName", "ObjectPropertyName")

package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.types.CppType
import expo.modules.kotlin.types.KClassifiers
import expo.modules.kotlin.types.KTypes
import expo.modules.kotlin.types.LazyKTypes
import expo.modules.kotlin.types.TypeConverterProvider
import expo.modules.kotlin.views.ViewManagerDefinition
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType

typealias zm3 = Module
typealias dn3 = expo.modules.kotlin.modules.ModuleDefinitionData
typealias kt5 = expo.modules.kotlin.types.LazyKType
typealias tb = expo.modules.kotlin.types.AnyType
typealias ModuleAppContext = expo.modules.kotlin.AppContext
typealias ModuleView = expo.modules.kotlin.views.ExpoView

/** The definition builder of [module]; the host does not read [flag]. */
fun cn3(module: Module, @Suppress("UNUSED_PARAMETER") flag: Boolean = false) = ModuleDefinitionBuilder(module)

/** The module's name. */
var ModuleDefinitionBuilder.l: String?
  get() = moduleName
  set(value) {
    moduleName = value
  }

fun ModuleDefinitionBuilder.l() = build()

/** The host's conversion of JavaScript values. */
val ModuleDefinitionBuilder.a: TypeConverterProvider
  get() = converters()

/** Registers the module's view. */
fun ModuleDefinitionBuilder.p(view: ViewManagerDefinition) = View(view)

/** A failure caught while describing a type. */
class oy4(val exception: Throwable)

/** Kotlin classes and types of Java classes. */
object tt4 {
  @JvmField val a = ClassRefs

  fun a(type: Class<*>): KClass<*> = KTypes.classRef(type)

  fun e(type: Class<*>): KType = KTypes.typeRef(type)

  fun g(type: Class<*>, first: kotlin.reflect.KTypeProjection, second: kotlin.reflect.KTypeProjection) =
    KTypes.typeRef(type, first, second)

  object ClassRefs {
    fun b(type: Class<*>): KClass<*> = KTypes.classRef(type)
  }
}

/** Type descriptions: the basic types, and a class (nullable or not, with its type arguments). */
object sz3 {
  @JvmField val i = CppType.STRING
  @JvmField val g = CppType.DOUBLE
  @JvmField val k = CppType.BOOLEAN

  fun a(type: Class<*>, nullable: Boolean, arguments: List<Any>?): KClassifier = type.kotlin

  fun b(type: Class<*>, nullable: Boolean, arguments: List<Any>): KClassifier = type.kotlin
}

/** The classifier of a type description. */
object d42 {
  fun z(type: Any): KClassifier = if (type is CppType) KClassifiers.forBasicType(type) else type as KClassifier
}

object om4 {
  fun t0(type: KType) = LazyKTypes.fromType(type)
}

/** The argument types the host already knows. */
object xb {
  val a get() = AnyTypeProvider.types()

  fun a() = AnyTypeProvider.types()
}
