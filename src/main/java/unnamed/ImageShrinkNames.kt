/*
 * The names under which ImageShrinkModule builds its definition: the host's module, definition,
 * trace, argument type and function classes, and the argument types of its functions.
 */
package unnamed

import kotlin.reflect.KType
import kotlin.reflect.typeOf

typealias ExpoModule = expo.modules.kotlin.modules.Module
typealias DefinitionData = expo.modules.kotlin.modules.ModuleDefinitionData
typealias DefinitionBuilder = expo.modules.kotlin.modules.ModuleDefinitionBuilder
typealias ModuleTrace = expo.modules.kotlin.tracing.ExpoTrace
typealias ArgType = expo.modules.kotlin.types.AnyType
typealias ArgTypeCache = expo.modules.kotlin.types.AnyTypeProvider
typealias TypeRefs = expo.modules.kotlin.types.KTypes
typealias LazyType = expo.modules.kotlin.types.LazyKType
typealias LazyTypes = expo.modules.kotlin.types.LazyKTypes
typealias Classifiers = expo.modules.kotlin.types.KClassifiers
typealias BasicType = expo.modules.kotlin.types.CppType
typealias ConverterProvider = expo.modules.kotlin.types.TypeConverterProvider
typealias ModuleFunction = expo.modules.kotlin.functions.SyncFunctionComponent
typealias TypedModuleFunction = expo.modules.kotlin.functions.TypedSyncFunctionComponent

/** The argument types of shrink, compress, reencode and part of edit, each made when first needed. */
object TypeProviders {
    val shrinkStringType: () -> KType = { typeOf<String>() }
    val shrinkFirstIntType: () -> KType = { typeOf<Int>() }
    val shrinkSecondIntType: () -> KType = { typeOf<Int>() }
    val compressStringType: () -> KType = { typeOf<String>() }
    val compressFirstIntType: () -> KType = { typeOf<Int>() }
    val compressSecondIntType: () -> KType = { typeOf<Int>() }
    val editStringType: () -> KType = { typeOf<String>() }
    val editThirdDoubleType: () -> KType = { typeOf<Double>() }
    val editFourthDoubleType: () -> KType = { typeOf<Double>() }
    val editSecondIntType: () -> KType = { typeOf<Int>() }
    val editThirdIntType: () -> KType = { typeOf<Int>() }
    val reencodeStringType: () -> KType = { typeOf<String>() }
    val reencodeFirstIntType: () -> KType = { typeOf<Int>() }
    val reencodeSecondIntType: () -> KType = { typeOf<Int>() }
}

/** The other argument types of edit. */
object EditTypeProviders {
    val editFirstIntType: () -> KType = { typeOf<Int>() }
    val editFirstDoubleType: () -> KType = { typeOf<Double>() }
    val editSecondDoubleType: () -> KType = { typeOf<Double>() }
}
