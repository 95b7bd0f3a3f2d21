/*
 * Java's Retention and Target annotations read as Kotlin's: their enum arguments (Java's
 * RetentionPolicy and ElementType entries) mapped to AnnotationRetention and AnnotationTarget
 * entries, as values of the annotation's parameter.
 */
package unnamed

interface AnnotationArgument

/** An enum entry as an annotation argument. */
class EnumArgument(@JvmField val entry: Enum<*>) : AnnotationArgument

class ArrayArgument(private val elements: List<AnnotationArgument>) : AnnotationArgument {
    fun getElements() = elements
}

/** An annotation of Java code, with its one argument. */
open class JavaAnnotation(@JvmField val argument: AnnotationArgument?)

class RetentionAnnotation(argument: AnnotationArgument?) : JavaAnnotation(argument)

class TargetAnnotation(argument: AnnotationArgument?) : JavaAnnotation(argument)

enum class RetentionKind { RUNTIME, BINARY, SOURCE }

/** An entry of the enum [enumClassId]. */
data class EnumValue(val enumClassId: ClassId, val entryName: Name)

data class ArrayValue(val values: List<EnumValue>)

object KnownNames {
    @JvmField val HIDDEN_ANNOTATION = FqName("kotlin.internal.HiddenFromRendering")
    @JvmField val INTERNAL_ANNOTATION = FqName("kotlin.internal.InternalToRendering")
    @JvmField val RETENTION_ENUM = FqName("kotlin.annotation.AnnotationRetention")
    @JvmField val TARGET_ENUM = FqName("kotlin.annotation.AnnotationTarget")
}

object AnnotationParameterNames {
    @JvmField val RETENTION_VALUE = Name.identifier("value")
    @JvmField val TARGET_VALUE = Name.identifier("allowedTargets")
}

object AnnotationArgumentMapper {
    /** Kotlin's targets for each of Java's. */
    @JvmField val targets: Map<String, List<String>> = mapOf(
        "PACKAGE" to listOf(),
        "TYPE" to listOf("CLASS", "FILE"),
        "ANNOTATION_TYPE" to listOf("ANNOTATION_CLASS"),
        "TYPE_PARAMETER" to listOf("TYPE_PARAMETER"),
        "FIELD" to listOf("FIELD"),
        "LOCAL_VARIABLE" to listOf("LOCAL_VARIABLE"),
        "PARAMETER" to listOf("VALUE_PARAMETER"),
        "CONSTRUCTOR" to listOf("CONSTRUCTOR"),
        "METHOD" to listOf("FUNCTION", "PROPERTY_GETTER", "PROPERTY_SETTER"),
        "TYPE_USE" to listOf("TYPE"),
    )

    /** Kotlin's retention for each of Java's. */
    @JvmField val retentions: Map<String, RetentionKind> =
        mapOf("RUNTIME" to RetentionKind.RUNTIME, "CLASS" to RetentionKind.BINARY, "SOURCE" to RetentionKind.SOURCE)

    /** Kotlin's targets of the enum entries among [arguments], each once, in order. */
    @JvmStatic
    fun mapTargets(arguments: List<*>): ArrayValue {
        val classId = ClassId(KnownNames.TARGET_ENUM.parent(), KnownNames.TARGET_ENUM.path.shortName())
        val names = arguments.filterIsInstance<EnumArgument>().flatMap { targets[it.entry.name].orEmpty() }.distinct()
        return ArrayValue(names.map { EnumValue(classId, Name.identifier(it)) })
    }
}

object SingletonMaps {
    @JvmStatic
    fun <K, V> of(pair: Pair<K, V>) = mapOf(pair)
}

object EmptyMaps {
    @JvmField val MAP: Map<Any?, Any?> = emptyMap()
}
