/*
 * The description of a record class that the host converts JavaScript objects into: its
 * annotations, its properties (name, annotations, value type and index, with the accessor that
 * reads and writes them by that index) and its constructors.
 */
package unnamed

import kotlin.reflect.KClass

/** Marks a class as a record. */
@Retention(AnnotationRetention.RUNTIME)
annotation class RecordMarker

/** An annotation on a record or property: its class, arguments, targets and whether it repeats. */
class AnnotationDescriptor(
    @JvmField val type: Class<out Annotation>,
    @JvmField val arguments: Map<String, Any?>,
    @JvmField val targets: Int,
    @JvmField val repeatable: Boolean,
)

/** No annotation arguments. */
object EmptyArguments : Map<String, Any?> by emptyMap()

enum class ValueTypes(val type: KClass<*>) { STRING(String::class), BOOLEAN(Boolean::class) }

class PropertyDescriptor(
    @JvmField val name: String,
    @JvmField val annotations: Array<AnnotationDescriptor>,
    @JvmField val type: ValueTypes,
    @JvmField val index: Int,
    private val accessor: PropertyAccessor,
) {
    fun get(target: Any): Any? = accessor.`__pika$PropertyGet`(target, index)

    fun set(target: Any, value: Any?) = accessor.`__pika$PropertySet`(target, index, value)
}

class RecordDescriptor(
    @JvmField val type: Class<*>,
    @JvmField val annotations: Array<AnnotationDescriptor>,
    @JvmField val properties: Array<PropertyDescriptor>,
    @JvmField val constructors: Array<ConstructorDescriptor>,
)

object IndexErrors {
    @JvmStatic
    fun unknownIndex(index: String): Nothing = throw IndexOutOfBoundsException("No property has index $index")
}
