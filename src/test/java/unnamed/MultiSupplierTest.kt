/*
 * Tests a dispatcher that takes an integer kind and a target and runs the branch chosen by the
 * kind. Each branch is checked through its visible result on plain fixture objects. The branches
 * covered include type-alias constructor expansion, hashing of a map by content, locked option
 * copies, gathering names and members from scopes and protos, fake overrides, mapping Java
 * annotation enums to Kotlin ones, holders that are filled or read once, small getters, and
 * closing every open PDF renderer. No state is shared between calls, because each call builds a
 * fresh supplier.
 */
package unnamed

import android.app.Activity
import host.createModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.awt.Color as AwtColor
import java.lang.annotation.ElementType
import java.lang.annotation.RetentionPolicy

@RunWith(RobolectricTestRunner::class)
class MultiSupplierTest {
  /**
   * A new supplier is built for every call, so nothing one branch leaves behind can reach the next
   * call.
   */
  private fun run(kind: Int, target: Any): Any? = MultiSupplier(kind, target).invoke()

  private fun name(value: String) = Name.identifier(value)

  /**
   * The same empty scope instance is the default member scope of every fixture type, and the kind
   * 99 check compares against it by identity.
   */
  private val empty = ListScope(emptyList())

  private fun type(classifier: Any, vararg arguments: KotlinType, scope: MemberScope = empty) = SimpleType(classifier, arguments.toList(), scope)

  @Test
  fun typeAliasGetsAliasConstructorsInTermsOfItsExpansion() {
    // The type parameter T is the only one, and it is shared by the constructor owners and the
    // alias below, so substituting T with Int must reach every place T appears.
    val t = TypeParameterDescriptor(name("T"), emptyList())
    val tType = type(t)
    val intType = type("Int")
    // This context receiver has type T and the label ctx, so the alias constructor must keep the
    // label while it substitutes the type.
    val receiver = ReceiverParameter(null, ContextReceiver(null, tType, name("ctx")), AnnotationDefaults.EMPTY, name("ctx"))
    val constructor = ConstructorDescriptor(null, listOf(ValueParameter(null, name("x"), tType)), null, listOf(receiver))
    val box = ConstructorOwner(name("Box"), listOf(constructor), listOf(t))
    // This constructor returns Box<T>, and the alias below expands to Box<Int>, which is where the
    // substitution from T to Int comes from.
    val boxConstructor = ConstructorDescriptor(type(box, tType), listOf(ValueParameter(null, name("x"), tType)), null, listOf(receiver))
    val owner = ConstructorOwner(name("Box"), listOf(boxConstructor), listOf(t))
    fun alias(of: ConstructorOwner?) =
      ClassDescriptor(name("IntBox"), of, type(owner, intType), type("IntBox"), emptyList(), Visibility.INTERNAL, StorageManager(), SourceElement(null))
    // Kind 0 yields one alias constructor for each constructor of the expanded owner, here exactly
    // one.
    val made = run(0, alias(owner)) as List<*>
    val aliasConstructor = made.single() as AliasConstructor
    // assertSame shows that the parameter type becomes the very Int instance given in the
    // expansion, not a copy of it.
    assertSame(intType, (aliasConstructor.valueParameters.single() as ValueParameter).type)
    assertEquals(intType, (aliasConstructor.returnType as SimpleType).arguments.single())
    // The return type keeps IntBox as its abbreviation, so the alias name survives the expansion
    // to Box<Int>.
    assertEquals("IntBox", (aliasConstructor.returnType as SimpleType).abbreviation!!.classifier)
    val context = aliasConstructor.contextReceiverParameters.single() as ReceiverParameter
    // The context receiver gets a positional name ending in 0, its type becomes Int, and its ctx
    // label is kept.
    assertEquals(listOf(name("_context_receiver_0"), intType, name("ctx")), listOf(context.name, context.getType(), (context.getValue() as ContextReceiver).getLabel()))
    // Modality is FINAL, and the visibility is the alias's INTERNAL rather than anything taken
    // from the constructor.
    assertEquals(listOf(Modality.FINAL, Visibility.INTERNAL), listOf(aliasConstructor.modality, aliasConstructor.visibility))
    // An alias whose owner is null yields an empty list instead of failing.
    assertEquals(emptyList<Any>(), run(0, alias(null)))
    // A constructor built with kindOrdinal 0 makes the branch throw a NullPointerException, and
    // the test pins that outcome.
    val badKind = ConstructorOwner(name("Box"), listOf(ConstructorDescriptor(type(box, tType), kindOrdinal = 0)), listOf(t))
    assertThrows(NullPointerException::class.java) { run(0, alias(badKind)) }
  }

  @Test
  fun mapHashSumsEntriesWithArraysByContent() {
    // The hash of the single entry "a" to 5 is pinned to this exact value.
    assertEquals(12314, run(3, mapOf("a" to 5)))
    // Each call creates new IntArray instances, so equal results show that arrays are hashed by
    // content and that entry order does not change the sum.
    assertEquals(run(3, mapOf("a" to intArrayOf(1, 2), "b" to "x")), run(3, mapOf("b" to "x", "a" to intArrayOf(1, 2))))
    // A null value is not given a hash; the branch throws instead.
    assertThrows(NullPointerException::class.java) { run(3, mapOf("a" to null)) }
  }

  @Test
  fun optionsAreCopiedIntoALockedInstanceWithTheirOwnProperties() {
    // The source is changed before the copy so that the copy can be seen to take the source's
    // current value.
    val source = RendererOptions()
    source.definedIn = false
    val copy = (run(7, RendererOptionsHolder(source)) as RendererOptionsHolder).options
    assertEquals(false, copy.definedIn)
    assertTrue(copy.locked)
    assertEquals(setOf(KnownNames.HIDDEN_ANNOTATION, KnownNames.INTERNAL_ANNOTATION), copy.excludedAnnotations)
    // The copy is locked, so any setter on it throws IllegalStateException.
    assertThrows(IllegalStateException::class.java) { copy.definedIn = true }
    // Changing the source afterwards leaves the copy's value at false, so the copy does not read
    // through to the source.
    source.definedIn = true
    assertEquals(false, copy.definedIn)
  }

  @Test
  fun namesAndMembersAreGatheredFromScopesProtosAndSupertypes() {
    // Proto entries refer to names by index into this list: 0 is size, 1 is get and 2 is plus.
    val resolver = NameResolver(listOf("size", "get", "plus"))
    val superScope = ListScope(listOf(SimpleFunction(name("get")), PropertyMember(name("last")), object : DeclarationDescriptor {}))
    val supertypes = SupertypeHolder(listOf(type("List", scope = superScope)), listOf(1, 2))
    val proto = ClassProto(listOf(PropertyProto(0)), listOf(FunctionProto(1), FunctionProto(2)))
    val context = ComponentPair(resolver, DeserializationComponents(MemberLoader()))
    // The expected set joins get and last from the supertype scope with size and plus from the
    // protos, and get appears once. The anonymous descriptor adds no name.
    assertEquals(setOf(name("get"), name("last"), name("size"), name("plus")), run(8, ScopeHolder(DeserializedClassScope(supertypes, context, proto))))
    // Kind 11 builds functions from the function protos in their order, giving get and then plus.
    assertEquals(listOf(name("get"), name("plus")), (run(11, LazyFunctionsHolder(context, proto)) as List<*>).map { (it as SimpleFunction).getName() })
    // Kind 1 returns the holder's second list, 1 and 2, not its types.
    assertEquals(listOf(1, 2), (run(1, supertypes) as Collection<*>).toList())

    // T has two upper bounds, A and B, each with its own member scope.
    val bounded = TypeParameterDescriptor(name("T"), listOf(type("A", scope = superScope), type("B", scope = ListScope(listOf(SimpleFunction(name("b")))))))
    val chained = run(2, TypeParameterScopeHolder(name("T"), bounded)) as ChainedScope
    assertEquals("Scope for type parameter T", chained.debugName)
    // The chained scope sees the three members of A's scope and the one function of B's scope,
    // four in all.
    assertEquals(4, chained.getContributedDescriptors().size)
    // Kind 25 wraps each upper bound in a TypeImpl and keeps the bounds in their declared order.
    assertEquals(listOf("A", "B"), (run(25, TypeParameterImpl(bounded)) as List<*>).map { (it as TypeImpl).type.classifier })

    val impl = ScopeEntries(mapOf(name("e") to 1))
    // The result is the union of the two name sets and the keys of the entries map.
    assertEquals(setOf(name("f"), name("e"), name("x")), run(9, MemberScopeImpl(setOf(name("f")), setOf(name("x")), impl)))
    // When the second name set is null, the branch returns null instead of a partial set.
    assertNull(run(9, MemberScopeImpl(setOf(name("f")), null, impl)))

    val kotlin = FqName("kotlin")
    val outer = ClassId(kotlin, name("Map"))
    // The map keeps insertion order. Entry is nested inside Map through the outer ClassId.
    val cache = linkedMapOf<ClassId, Any?>(ClassId(kotlin, name("Pair")) to 1, ClassId(kotlin, name("Entry"), outer) to 2, ClassId(kotlin, name("Cloneable")) to 3, outer to 4)
    // Only Pair and Map come back, in cache order; the nested Entry and Cloneable are left out.
    assertEquals(listOf(name("Pair"), name("Map")), run(10, ClassDeserializerHolder(ClassCache(cache))))

    // The owner lists the names a and b, while the members offered are the functions a and c and
    // the property b.
    val members = SyntheticMembers(SyntheticOwner { setOf(name("a"), name("b")) }, listOf(SimpleFunction(name("a")), SimpleFunction(name("c"))), listOf(PropertyMember(name("b"))))
    // Function c is dropped because its name is not among the owner's names.
    assertEquals(setOf("a", "b"), (run(12, members) as Collection<*>).map { (it as CallableDescriptor).getName().asString() }.toSet())

    val fragment = PackageFragment(lazy { mapOf("A" to KotlinClassEntry("A", listOf("x")), "B" to KotlinClassEntry("B", listOf())) })
    // The factory returns null for a class entry with no member names, so B yields no scope.
    val factory = PackageScopeFactory { _, entry -> if (entry.memberNames.isEmpty()) null else DeserializedScope(entry) }
    val scopes = run(20, PackageScopeHolder(fragment, ScopeResolver(ResolverContext(factory)))) as Array<*>
    // Only A's scope is left in the array, which shows that null scopes are filtered out.
    assertEquals(listOf("A"), scopes.map { (it as DeserializedScope).entry.name })
    // Kind 99 calls the factory with the default refiner and returns the scope the factory gives
    // back.
    assertSame(empty, run(99, ScopeFactoryHolder { refiner -> assertSame(TypeRefinerHolder.DEFAULT, refiner); empty }))
  }

  @Test
  fun overridesAreGeneratedForInheritedMembersNotDeclaredAgain() {
    // The supertype scope lists get twice, plus size both as a function and as a property.
    val superScope = ListScope(listOf(SimpleFunction(name("get")), SimpleFunction(name("size")), PropertyMember(name("size")), SimpleFunction(name("get"))))
    val owner = ClassOwner(SupertypeHolder(listOf(type("List", scope = superScope)), emptyList<Any>()))
    val declared = SimpleFunction(name("get"), owner)
    // The declared get comes first, followed by the generated members.
    val all = run(15, GeneratedMembersScope(owner, listOf(declared))) as List<*>
    assertSame(declared, all[0])
    // Inherited get gets no override because get is declared again. The two size members stay
    // apart because one is a function and the other a property.
    assertEquals(listOf("size" to SimpleFunction::class.java, "size" to PropertyMember::class.java), all.drop(1).map { (it as CallableDescriptor).getName().asString() to it.javaClass })
    // Each generated member is a fake override, and each generated function is owned by the class
    // being built.
    assertTrue(all.drop(1).all { it is SimpleFunction && it.isFakeOverride && it.owner === owner || it is PropertyMember && it.isFakeOverride })
  }

  @Test
  fun javaRetentionAndTargetsMapToKotlinEnumValues() {
    // RetentionPolicy.CLASS is expected to map to the Kotlin retention entry BINARY, stored under
    // the name value.
    val retention = run(17, RetentionAnnotation(EnumArgument(RetentionPolicy.CLASS))) as Map<*, *>
    val kotlinAnnotation = FqName("kotlin.annotation")
    assertEquals(mapOf(name("value") to EnumValue(ClassId(kotlinAnnotation, name("AnnotationRetention")), name("BINARY"))), retention)
    // A retention argument given as an array is not read, so the result is an empty map.
    assertEquals(emptyMap<Any, Any>(), run(17, RetentionAnnotation(ArrayArgument(emptyList()))))
    val targets = run(18, TargetAnnotation(ArrayArgument(listOf(EnumArgument(ElementType.METHOD), EnumArgument(ElementType.FIELD))))) as Map<*, *>
    // METHOD expands to FUNCTION, PROPERTY_GETTER and PROPERTY_SETTER, and FIELD stays FIELD, in
    // argument order.
    assertEquals(listOf("FUNCTION", "PROPERTY_GETTER", "PROPERTY_SETTER", "FIELD"), (targets[name("allowedTargets")] as ArrayValue).values.map { it.entryName.asString() })
    // A single enum argument that is not wrapped in an array is still accepted; TYPE maps to two
    // targets.
    val single = run(18, TargetAnnotation(EnumArgument(ElementType.TYPE))) as Map<*, *>
    assertEquals(2, (single.values.single() as ArrayValue).values.size)
    // A missing target argument gives an empty map.
    assertEquals(emptyMap<Any, Any>(), run(18, TargetAnnotation(null)))
  }

  @Test
  fun holdersAreFilledSetAndReadOnce() {
    val global = GlobalHolder("app")
    // Kind 13 returns Unit and makes this holder the one GlobalHolder.current points to.
    assertEquals(Unit, run(13, global))
    assertSame(global, GlobalHolder.current)
    val lazyList = LazyListHolder(null)
    run(16, lazyList)
    // The filled list holds one item, and that item points back at the holder that was filled.
    assertSame(lazyList, ((lazyList.value as List<*>).single() as LazyItem).holder)
    val settings = BuiltinsSettings(null, true)
    val builtins = JvmBuiltinsHolder { settings }
    // The first read returns the settings from the supplier, and the second read below returns
    // null, so the value is handed out only once.
    assertSame(settings, run(19, builtins))
    assertNull(run(19, builtins))
    // Kind 27 computes the supertypes from the lambda, and a missing lambda gives null.
    assertEquals(listOf(1), run(27, LazySupertypes { listOf(1) }))
    assertNull(run(27, LazySupertypes(null)))

    val scope = run(26, ScopeOwner("uploads")) as CoroutineScope
    // The scope's context carries the owner's name under ContextName, along with a Job that is
    // still active.
    assertEquals("uploads", scope.coroutineContext[ContextName]!!.name)
    assertTrue(scope.coroutineContext[Job]!!.isActive)
    // Every call makes a new Job, so two scopes with the same name do not share cancellation.
    assertNotSame(scope.coroutineContext[Job], (run(26, ScopeOwner("uploads")) as CoroutineScope).coroutineContext[Job])
  }

  @Test
  fun smallBranchesReadTheirTarget() {
    assertEquals(String::class.java, run(4, MemberReference({ ResolvedMember(String::class.java) }, "init")))
    val projected = type("Int")
    assertSame(projected, run(5, TypeProjection(projected)))
    assertEquals(2, run(6, mapOf(1 to 2).entries.single()))
    assertEquals(listOf(3), run(14, listOf(3)))
    assertEquals("d", (run(21, ClassHolder("d")) as ClassReference).load())
    assertEquals(7, (run(22, PropertyImpl("p", 7)) as PropertyGetter).call())
    assertEquals(2, (run(23, MemberPropertyImpl("length") { (it as String).length }) as MemberPropertyGetter).call("ab"))
    assertEquals(3, (run(24, ExtensionPropertyImpl("size") { (it as List<*>).size }) as ExtensionPropertyGetter).call(listOf(1, 2, 3)))
  }

  @Test
  fun everyOpenPdfRendererIsClosedAndRemoved() {
    // The PDF module is created for a live Robolectric activity, and two documents are opened
    // through the task so that two renderers are stored in its handlers.
    val module = createModule("PririvanPdf", Robolectric.buildActivity(Activity::class.java).setup().get()).module as PdfModule
    PdfRendererTask(module, 0).invoke(null, makePdf(AwtColor.RED))
    PdfRendererTask(module, 0).invoke(null, makePdf(AwtColor.BLUE, AwtColor.RED))
    val renderers = module.handlers.values.toList()
    // Kind 28 returns Unit after closing every stored renderer and emptying the handlers map.
    assertEquals(Unit, run(28, module))
    assertEquals(emptyMap<Int, Any>(), module.handlers)
    // Reading pageCount on a renderer after it is closed throws, which shows that each renderer
    // was closed and not only removed.
    renderers.forEach { assertThrows(IllegalStateException::class.java) { it.pageCount } }
  }
}
