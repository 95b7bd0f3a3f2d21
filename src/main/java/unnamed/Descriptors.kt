/*
 * A small model of declarations as MultiSupplier reads them: names and qualified names, class ids,
 * types (a classifier with type arguments and a member scope) and their substitution, member
 * scopes, callables, constructors of a class and the alias constructors a type alias gets from
 * them, and the generation of fake overrides from supertypes.
 */
package unnamed

enum class Variance { INVARIANT, IN_VARIANCE, OUT_VARIANCE }

enum class Modality { FINAL, OPEN, ABSTRACT }

enum class Visibility { PUBLIC, INTERNAL, PRIVATE }

class Name private constructor(private val value: String) {
    fun asString() = value

    override fun equals(other: Any?) = other is Name && value == other.value

    override fun hashCode() = value.hashCode()

    override fun toString() = value

    companion object {
        @JvmStatic
        fun identifier(name: String) = Name(name)
    }
}

/** A dotted path of names. */
class NamePath(val value: String) {
    fun shortName() = Name.identifier(value.substringAfterLast('.'))

    fun parent() = NamePath(value.substringBeforeLast('.', ""))
}

class FqName(@JvmField val path: NamePath) {
    constructor(name: String) : this(NamePath(name))

    fun parent() = FqName(path.parent())

    fun asString() = path.value

    override fun equals(other: Any?) = other is FqName && asString() == other.asString()

    override fun hashCode() = asString().hashCode()

    override fun toString() = asString()
}

/** A class in [packageFqName], nested in [outer] when it has one. */
data class ClassId @JvmOverloads constructor(val packageFqName: FqName, private val name: Name, val outer: ClassId? = null) {
    fun isNested() = outer != null

    fun getShortName() = name
}

/** The names that mark special declarations. */
class NameMarker(val prefix: String)

object SpecialNames {
    @JvmField val MARKER = NameMarker("<")
    const val RECEIVER_PREFIX = "_context_receiver"
}

/** Finds the declarations of a type or class. */
interface MemberScope {
    fun getContributedDescriptors(): Collection<DeclarationDescriptor>
}

/** The declarations of several scopes, in turn. */
class ChainedScope(val debugName: String, private val scopes: List<MemberScope>) : MemberScope {
    override fun getContributedDescriptors() = scopes.flatMap { it.getContributedDescriptors() }
}

object ChainedScopes {
    /** One scope over the member scopes of [types]. */
    @JvmStatic
    fun create(debugName: String, types: List<KotlinType>): MemberScope = ChainedScope(debugName, types.map { it.memberScope })
}

/** The declarations of a scope listed once. */
class ListScope(private val descriptors: List<DeclarationDescriptor>) : MemberScope {
    override fun getContributedDescriptors() = descriptors
}

object ScopeUtils {
    /** The declarations of [scope]; [nameFilter] and [kindMask] are not narrowed here. */
    @JvmStatic
    fun getContributedDescriptors(scope: MemberScope, nameFilter: Any?, kindMask: Int) = scope.getContributedDescriptors()
}

/** A type: its [classifier] (a class, a type alias or a type parameter) with its type arguments. */
open class KotlinType(val classifier: Any, val arguments: List<KotlinType>, val memberScope: MemberScope) {
    open fun unwrap(): KotlinType = this
}

class SimpleType(classifier: Any, arguments: List<KotlinType>, memberScope: MemberScope, val abbreviation: SimpleType? = null) :
    KotlinType(classifier, arguments, memberScope)

object TypeBuilder {
    /** [type], written as [abbreviation]. */
    @JvmStatic
    fun withAbbreviation(type: SimpleType, abbreviation: SimpleType) = SimpleType(type.classifier, type.arguments, type.memberScope, abbreviation)
}

object TypeCasts {
    @JvmStatic
    fun asSimpleType(type: KotlinType) = type as? SimpleType ?: throw IllegalStateException("This is should be simple type: $type")
}

class TypeParameterDescriptor(val name: Name, val upperBounds: List<KotlinType>)

class TypeProjection(val type: KotlinType)

/** Replaces type parameters by the types given for them. */
class TypeSubstitutor(private val map: Map<TypeParameterDescriptor, KotlinType>) {
    fun substitute(type: KotlinType, variance: Variance): KotlinType =
        map[type.classifier] ?: if (type.arguments.isEmpty()) type else SimpleType(type.classifier, type.arguments.map { substitute(it, variance) }, type.memberScope)

    companion object {
        /** The substitutor that gives the type parameters of [type]'s class the arguments of [type]. */
        @JvmStatic
        fun create(type: KotlinType) = TypeSubstitutor(
            (type.classifier as? ConstructorOwner)?.declaredTypeParameters.orEmpty().zip(type.arguments).toMap(),
        )
    }
}

interface DeclarationDescriptor

interface NamedDeclaration : DeclarationDescriptor {
    fun getName(): Name
}

/** A function or property, which can be copied into another owner as its fake override. */
interface CallableDescriptor : NamedDeclaration {
    fun copyAsFakeOverride(owner: Any): CallableDescriptor
}

interface FunctionMember : CallableDescriptor

open class SimpleFunction @JvmOverloads constructor(private val name: Name, val owner: Any? = null, val isFakeOverride: Boolean = false) :
    FunctionMember {
    override fun getName() = name

    override fun copyAsFakeOverride(owner: Any) = SimpleFunction(name, owner, true)
}

open class PropertyMember @JvmOverloads constructor(private val name: Name, val owner: Any? = null, val isFakeOverride: Boolean = false) :
    CallableDescriptor {
    override fun getName() = name

    override fun copyAsFakeOverride(owner: Any) = PropertyMember(name, owner, true)
}

class ValueParameter(val owner: Any?, val name: Name, val type: KotlinType)

class StorageManager

class Annotations(val names: List<FqName>)

object AnnotationDefaults {
    @JvmField val EMPTY = Annotations(emptyList())
}

/** The annotations of a declaration. */
class AnnotationSet(val names: List<FqName>)

/** Where a declaration comes from. */
class SourceElement(val file: String?)

/** A value a receiver stands for. */
interface ReceiverValue {
    val type: KotlinType
}

/** A context receiver of [owner], of [type], with its [label]. */
class ContextReceiver(val owner: Any?, override val type: KotlinType, private val label: Name?) : ReceiverValue {
    fun getLabel() = label
}

class ReceiverParameter(val owner: Any?, private val value: ReceiverValue, val annotations: Annotations, val name: Name) {
    fun getType() = value.type

    fun getValue() = value
}

object DescriptorFactory {
    @JvmStatic
    fun createReceiverParameter(owner: Any, type: KotlinType, annotations: Annotations) =
        ReceiverParameter(owner, ContextReceiver(owner, type, null), annotations, Name.identifier("<this>"))
}

/** A constructor: its return type, parameters, receivers, annotations and kind (0 is not a valid kind). */
open class ConstructorDescriptor @JvmOverloads constructor(
    @JvmField val returnTypeRef: KotlinType? = null,
    val valueParameters: List<ValueParameter> = emptyList(),
    @JvmField val dispatchReceiver: ReceiverParameter? = null,
    val contextReceivers: List<ReceiverParameter> = emptyList(),
    val annotations: AnnotationSet = AnnotationSet(emptyList()),
    val kindOrdinal: Int = 1,
) {
    /** This constructor with its types substituted. */
    fun substitute(substitutor: TypeSubstitutor) = ConstructorDescriptor(
        returnTypeRef?.let { substitutor.substitute(it, Variance.INVARIANT) },
        valueParameters.map { ValueParameter(it.owner, it.name, substitutor.substitute(it.type, Variance.INVARIANT)) },
        dispatchReceiver,
        contextReceivers,
        annotations,
        kindOrdinal,
    )
}

/** A class whose constructors a type alias reaches. */
class ConstructorOwner(val name: Name, val constructors: Collection<ConstructorDescriptor>, val declaredTypeParameters: List<TypeParameterDescriptor>)

/** A type alias of [constructorOwner], expanding to [expandedType]. */
class ClassDescriptor(
    val name: Name,
    val constructorOwner: ConstructorOwner?,
    val expandedType: SimpleType,
    val defaultType: SimpleType,
    val declaredTypeParameters: List<TypeParameterDescriptor>,
    @JvmField val visibility: Visibility,
    @JvmField val storageManager: StorageManager,
    val source: SourceElement,
)

/** A function as it is built: filled in by initialize. */
abstract class FunctionDescriptorImpl {
    var dispatchReceiverParameter: ReceiverParameter? = null
    var extensionReceiverParameter: ReceiverParameter? = null
    var contextReceiverParameters: List<*> = emptyList<Any>()
    var typeParameters: List<*> = emptyList<Any>()
    var valueParameters: List<*> = emptyList<Any>()
    var returnType: KotlinType? = null
    var modality: Modality? = null
    var visibility: Visibility? = null

    fun initialize(
        dispatchReceiver: ReceiverParameter?,
        extensionReceiver: ReceiverParameter?,
        contextReceivers: List<*>,
        typeParameters: List<*>,
        valueParameters: List<*>,
        returnType: KotlinType,
        modality: Modality,
        visibility: Visibility,
    ) {
        dispatchReceiverParameter = dispatchReceiver
        extensionReceiverParameter = extensionReceiver
        contextReceiverParameters = contextReceivers
        this.typeParameters = typeParameters
        this.valueParameters = valueParameters
        this.returnType = returnType
        this.modality = modality
        this.visibility = visibility
    }

    companion object {
        @JvmStatic
        fun reportNull(argument: Int): Nothing = throw IllegalStateException("Argument $argument must not be null")

        /** [parameters] owned by [function] with substituted types. */
        @JvmStatic
        fun substituteParameters(
            function: FunctionDescriptorImpl,
            parameters: List<*>,
            substitutor: TypeSubstitutor,
            dropOriginal: Boolean,
            preserveSource: Boolean,
            wereChanged: BooleanArray?,
        ): ArrayList<ValueParameter> = parameters.mapTo(ArrayList()) {
            val parameter = it as ValueParameter
            ValueParameter(function, parameter.name, substitutor.substitute(parameter.type, Variance.IN_VARIANCE))
        }
    }
}

/** Makes the alias constructors of a type alias. */
class ConstructorFactory

/** A constructor of [typeAlias] that stands for [underlyingConstructor] of the class it expands to. */
class AliasConstructor(
    val storageManager: StorageManager,
    val typeAlias: ClassDescriptor,
    val underlyingConstructor: ConstructorDescriptor,
    val original: AliasConstructor?,
    val annotations: AnnotationSet,
    val kindOrdinal: Int,
    val source: SourceElement,
) : FunctionDescriptorImpl() {
    companion object {
        @JvmField val FACTORY = ConstructorFactory()
    }
}

/** A class whose members are read from its supertypes. */
class ClassOwner(val typeConstructor: SupertypeHolder)

/** Takes the fake overrides generated for [scope]. */
class OverrideCollector(private val generated: ArrayList<Any?>, val scope: Any) {
    fun addFakeOverride(member: CallableDescriptor) {
        generated.add(member)
    }
}

class OverridingUtil {
    /**
     * Copies each member of [fromSupertypes] named [name] into [owner] as a fake override, unless
     * a member of [current] (declared in the class itself) already overrides it.
     */
    fun generateOverrides(name: Name, fromSupertypes: Collection<*>, current: Collection<*>, owner: ClassOwner, collector: OverrideCollector) {
        val overridden = current.any { (it as NamedDeclaration).getName() == name }
        if (overridden) return
        fromSupertypes.distinctBy { it!!.javaClass to (it as CallableDescriptor).getName() }
            .forEach { collector.addFakeOverride((it as CallableDescriptor).copyAsFakeOverride(owner)) }
    }

    companion object {
        @JvmField val DEFAULT = OverridingUtil()
    }
}

/** The members a class declares, and those it gets from its supertypes. */
class GeneratedMembersScope(@JvmField val owner: ClassOwner, private val declared: List<SimpleFunction>) {
    fun computeDeclaredFunctions(): List<SimpleFunction> = declared
}
