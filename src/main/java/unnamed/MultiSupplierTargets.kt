/*
 * The targets MultiSupplier computes on, and the collection helpers it calls: holders of scopes,
 * protos and caches, renderer options with their option properties, lazy and global holders,
 * property getters, a coroutine scope named from its owner's tag, and a scope factory.
 */
package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalForInheritanceCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object EmptyLists {
    @JvmField val LIST: List<Any?> = emptyList()
}

object Sizes {
    /** The size of a collection, or 10 for another iterable. */
    @JvmStatic
    fun sizeOrDefault(items: Iterable<*>) = if (items is Collection<*>) items.size else 10
}

object Items {
    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")

    @JvmStatic
    fun <T> singletonList(item: T) = listOf(item)

    @JvmStatic
    fun <T> listOfAll(items: Array<T>) = items.toList()
}

object CollectionUtils {
    @JvmStatic
    fun <T> toList(items: Iterable<T>) = items.toList()

    @JvmStatic
    fun <T> plus(first: Collection<T>, second: Iterable<T>) = first + second
}

object ListUtils {
    /** [list] without its spare room. */
    @JvmStatic
    fun <T> compact(list: ArrayList<T>): List<T> = list.also { it.trimToSize() }
}

object SetUtils {
    @JvmStatic
    fun <T> plus(first: Set<T>, second: Iterable<T>): Set<T> = first + second
}

object MutableCollections {
    @JvmStatic
    fun <T> addAll(target: MutableCollection<in T>, items: Iterable<T>) = target.addAll(items)
}

class ArrayIterator(private val array: Array<*>) : Iterator<Any?> {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun next() = if (index < array.size) array[index++] else throw NoSuchElementException()
}

object Helpers {
    @JvmStatic
    fun iterator(array: Array<*>) = ArrayIterator(array)

    @JvmStatic
    fun getName(resolver: NameResolver, index: Int) = Name.identifier(resolver.getString(index))
}

/** A reference to a class. */
interface KClassRef

/** A reference to [target] (a class or a class's descriptor), which load gives. */
class ClassReference(@JvmField val target: Any) : KClassRef {
    fun load(): Any = target
}

object ClassReferences {
    @JvmStatic
    fun of(descriptor: Any) = ClassReference(descriptor)
}

class ReflectionFactory {
    fun classFor(type: Class<*>): KClassRef = ClassReference(type)
}

object ReflectionHolder {
    @JvmField val factory = ReflectionFactory()
}

object CallableReference {
    /** The receiver of a reference that has none. */
    @JvmField val NO_RECEIVER = Any()
}

/** An option's value in [owner]; once the owner is locked it does not change. */
class OptionProperty(@JvmField var value: Any?, private val owner: RendererOptions) {
    fun set(newValue: Any?) {
        check(!owner.locked) { "Cannot modify readonly DescriptorRendererOptions" }
        value = newValue
    }
}

/** How declarations are rendered; each option is an OptionProperty of these options. */
class RendererOptions {
    private val withDefinedIn = OptionProperty(true, this)
    private val excludedAnnotationsOption = OptionProperty(emptySet<FqName>(), this)
    @JvmField var locked = false

    var definedIn: Boolean
        get() = withDefinedIn.value as Boolean
        set(value) = withDefinedIn.set(value)

    @Suppress("UNCHECKED_CAST")
    var excludedAnnotations: Set<FqName>
        get() = excludedAnnotationsOption.value as Set<FqName>
        set(value) = excludedAnnotationsOption.set(value)
}

class RendererOptionsHolder(@JvmField val options: RendererOptions) {
    companion object {
        @JvmField val DEFAULT = RendererOptionsHolder(RendererOptions())
    }
}

/** A class's supertypes, and everything it holds. */
class SupertypeHolder(val supertypes: Collection<KotlinType>, val allItems: Collection<*>)

/** A read-only view of [items]. */
class CollectionWrapper(private val items: Collection<*>) : AbstractCollection<Any?>() {
    override val size get() = items.size

    override fun iterator() = items.iterator()
}

class TypeParameterScopeHolder(@JvmField val name: Any, @JvmField val descriptor: Any)

/** The class that a resolved member constructs. */
class ResolvedMember(val constructedClass: Class<*>)

fun interface MemberResolver {
    fun resolve(key: String): ResolvedMember
}

class MemberReference(@JvmField val owner: MemberResolver, @JvmField val key: String)

/** Names by index, as protos store them. */
class NameResolver(private val strings: List<String>) {
    fun getString(index: Int) = strings[index]
}

class PropertyProto(@JvmField val nameIndex: Int)

class FunctionProto(@JvmField val nameIndex: Int)

class ClassProto(@JvmField val properties: List<PropertyProto>, @JvmField val functions: List<FunctionProto>)

/** What deserialization reads with: the name resolver, and its components. */
class ComponentPair(@JvmField val nameResolver: Any, @JvmField val components: Any?)

class DeserializedClassScope(@JvmField val typeConstructor: SupertypeHolder, @JvmField val context: ComponentPair, @JvmField val proto: ClassProto)

class ScopeHolder(@JvmField val scope: Any)

/** The entries of a scope, by name. */
class ScopeEntries(@JvmField val entries: Map<Name, Any?>)

class MemberScopeImpl(private val functionNames: Set<Name>, private val extraNames: Set<Name>?, @JvmField val impl: ScopeEntries) {
    fun getFunctionNames() = functionNames

    /** Names beyond functions and entries, or null when they cannot be known. */
    fun getExtraNames() = extraNames
}

class ClassCache(@JvmField val map: LinkedHashMap<ClassId, Any?>)

class ClassDeserializerHolder(@JvmField val cache: ClassCache)

object ClassIdFilter {
    /** Classes that are never listed. */
    @JvmField val EXCLUDED: Set<ClassId> = setOf(ClassId(FqName("kotlin"), Name.identifier("Cloneable")))
}

/** Loads the functions of a class proto. */
class MemberLoader {
    fun loadFunctions(proto: Any, resolver: NameResolver): Iterable<SimpleFunction> =
        (proto as ClassProto).functions.map { SimpleFunction(Helpers.getName(resolver, it.nameIndex)) }
}

class DeserializationComponents(@JvmField val memberLoader: MemberLoader)

class LazyFunctionsHolder(@JvmField val context: ComponentPair, @JvmField val proto: Any)

enum class LookupLocation { FOR_NON_TRACKED_SCOPE }

/** The owner of synthetic members, with the names they go by. */
class SyntheticOwner(@JvmField val namesProvider: ZeroArgFunction)

class SyntheticMembers(@JvmField val owner: SyntheticOwner, private val functions: List<SimpleFunction>, private val properties: List<PropertyMember>) {
    fun getFunctions(name: Name, location: LookupLocation) = functions.filter { it.getName() == name }

    fun getProperties(name: Name, location: LookupLocation) = properties.filter { it.getName() == name }
}

/** The one holder every part reaches. */
class GlobalHolder(val value: Any?) {
    companion object {
        @JvmField var current: GlobalHolder? = null
    }
}

class LazyListHolder(@JvmField var value: Any?)

/** An item that refers back to the holder it was made for. */
class LazyItem(val holder: LazyListHolder)

class ItemListWrapper(private val items: List<*>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]
}

/** The settings of the JVM built-ins. */
class BuiltinsSettings(val ownerModule: Any?, val isAdditionalBuiltInsFeatureSupported: Boolean)

fun interface BuiltinsInitializer {
    fun invoke(): Any?
}

class JvmBuiltinsHolder(@JvmField var initializer: BuiltinsInitializer?)

/** A compiled Kotlin class of a package, with its member names. */
class KotlinClassEntry(val name: String, val memberNames: List<String>)

/** The member scope read from a compiled class. */
class DeserializedScope(val entry: KotlinClassEntry) : MemberScope {
    override fun getContributedDescriptors() = entry.memberNames.map { SimpleFunction(Name.identifier(it)) }
}

fun interface PackageScopeFactory {
    fun createScope(fragment: PackageFragment, entry: KotlinClassEntry): DeserializedScope?
}

class ResolverContext(@JvmField val scopeFactory: PackageScopeFactory)

class ScopeResolver(@JvmField val context: Any)

/** A package's compiled classes, read when first needed. */
class PackageFragment(@JvmField val binaryClasses: Lazy<Map<String, KotlinClassEntry>>) {
    companion object {
        /** The properties of a fragment that are read lazily. */
        @JvmField val PROPERTIES: Array<Any> = arrayOf("binaryClasses")
    }
}

class PackageScopeHolder(@JvmField val packageFragment: PackageFragment, @JvmField val resolver: ScopeResolver)

class ClassHolder(val descriptor: Any)

/** A property of [name] holding [value]. */
class PropertyImpl(val name: String, val value: Any?)

class PropertyGetter(val property: PropertyImpl) {
    fun call() = property.value
}

/** A member property: its value read from a receiver. */
class MemberPropertyImpl(val name: String, val read: (Any?) -> Any?)

class MemberPropertyGetter(val property: MemberPropertyImpl) {
    fun call(receiver: Any?) = property.read(receiver)
}

/** An extension property: its value read from the extended receiver. */
class ExtensionPropertyImpl(val name: String, val read: (Any?) -> Any?)

class ExtensionPropertyGetter(val property: ExtensionPropertyImpl) {
    fun call(receiver: Any?) = property.read(receiver)
}

class TypeParameterImpl(@JvmField val descriptor: TypeParameterDescriptor)

/** A type as reflection gives it, with its Java type made when asked. */
class TypeImpl(val type: KotlinType, val computeJavaType: (() -> java.lang.reflect.Type)?)

class ScopeOwner(val tag: String)

object DispatcherHolder {
    @JvmField val DEFAULT: CoroutineContext = Dispatchers.Default
}

/** A job of its own for a new scope. */
@OptIn(InternalForInheritanceCoroutinesApi::class)
class JobImpl : CompletableJob by Job()

/** The name of a coroutine context. */
class ContextName(val name: String) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ContextName>
}

object CommonUtils {
    /** The value of a lazily read [property]. */
    @JvmStatic
    fun getValue(lazy: Lazy<*>, property: Any) = lazy.value

    @JvmStatic
    fun coroutineScope(context: CoroutineContext) = CoroutineScope(context)
}

class LazySupertypes(@JvmField val compute: ZeroArgFunction?)

/** Refines types for a module. */
class TypeRefiner

object TypeRefinerHolder {
    @JvmField val DEFAULT = TypeRefiner()
}

class ScopeFactoryHolder(@JvmField val factory: (TypeRefiner) -> MemberScope)
