/*
 * Evaluates one of thirty unrelated zero-argument computations, picked by kind, against a single
 * target object that each branch casts to the type it expects, so a kind paired with the wrong
 * target fails with ClassCastException. Most branches read descriptors, scopes or annotation data
 * and return a derived value such as a list of alias constructors, a name set, an argument map or
 * a content-based hash. A few mutate state instead: setting GlobalHolder.current, filling a lazy
 * holder, or closing every PDF renderer of a PdfModule. Checked exceptions, such as those from
 * reflective field access, are rethrown unchanged by sneakyThrow.
 */
package unnamed;

import android.graphics.pdf.PdfRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class MultiSupplier implements ZeroArgFunction {
    /**
     * Selects the branch in invoke; values outside 0 to 28 fall to the scope-factory default.
     */
    public final int kind;
    public final Object target;

    public MultiSupplier(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            // hash and result are shared starting values: hash accumulates only in the map-hash
            // branch, and result stays null unless a branch sets it, which several branches return
            // as their empty outcome.
            int hash = 0;
            Object result = null;
            switch (kind) {
                case 0: {
                    Variance variance = Variance.INVARIANT;
                    ClassDescriptor classDescriptor = (ClassDescriptor) target;
                    // Holds the empty list until the loop replaces it, so a class without a
                    // constructor owner yields an empty list, and the same value serves as the
                    // empty context-receiver list below.
                    List aliasConstructors = EmptyLists.LIST;
                    ConstructorOwner owner = classDescriptor.getConstructorOwner();
                    if (owner != null) {
                        // Each constructor of the owner is mapped to an alias constructor of this
                        // class; successes accumulate in mapped.
                        Collection originals = owner.getConstructors();
                        Iterable originalIterable = (Iterable) originals;
                        ArrayList mapped = new ArrayList<>();
                        for (ConstructorDescriptor constructor : (Iterable<ConstructorDescriptor>) originalIterable) {
                            ConstructorFactory factory = AliasConstructor.FACTORY;
                            StorageManager storageManager = classDescriptor.storageManager;
                            Annotations emptyAnnotations = AnnotationDefaults.EMPTY;
                            TypeSubstitutor substitutor;
                            if (classDescriptor.getConstructorOwner() == null) {
                                substitutor = null;
                            } else {
                                // The substitutor comes from the expanded type, so constructor
                                // signatures are rewritten in terms of that expansion.
                                substitutor = TypeSubstitutor.create(classDescriptor.getExpandedType());
                            }
                            if (substitutor != null) {
                                ConstructorDescriptor substituted = constructor.substitute(substitutor);
                                // A constructor whose substitution returns null produces no alias
                                // and is skipped.
                                if (substituted != null) {
                                    AnnotationSet annotations = constructor.getAnnotations();
                                    int kindOrdinal = constructor.getKindOrdinal();
                                    if (kindOrdinal == 0) {
                                        throw null;
                                    }
                                    SourceElement source = classDescriptor.getSource();
                                    // The alias keeps the original constructor's annotations and
                                    // kind, with this class as container and its source element.
                                    FunctionDescriptorImpl aliasConstructor = new AliasConstructor(storageManager, classDescriptor, substituted, null, annotations, kindOrdinal, source);
                                    List valueParameters = constructor.getValueParameters();
                                    if (valueParameters == null) {
                                        FunctionDescriptorImpl.reportNull(28);
                                        throw null;
                                    }
                                    ArrayList parameters = FunctionDescriptorImpl.substituteParameters(aliasConstructor, valueParameters, substitutor, false, false, null);
                                    // A null parameter list from substitution likewise drops this
                                    // constructor.
                                    if (parameters != null) {
                                        // The return type keeps the substituted type but carries
                                        // this class's default type as its abbreviation.
                                        SimpleType returnType = TypeBuilder.withAbbreviation(TypeCasts.asSimpleType(substituted.returnTypeRef.unwrap()), classDescriptor.getDefaultType());
                                        ReceiverParameter dispatchReceiver = constructor.dispatchReceiver;
                                        // Only constructors with a dispatch receiver get a
                                        // substituted receiver parameter; otherwise it stays null.
                                        ReceiverParameter receiver = dispatchReceiver != null ? DescriptorFactory.createReceiverParameter(aliasConstructor, substitutor.substitute(dispatchReceiver.getType(), variance), emptyAnnotations) : null;
                                        ConstructorOwner currentOwner = classDescriptor.getConstructorOwner();
                                        List contextReceivers;
                                        if (currentOwner != null) {
                                            // Context receivers are rebuilt against the current
                                            // owner with substituted types and their original
                                            // labels.
                                            List originalReceivers = constructor.getContextReceivers();
                                            Iterable receiverIterable = (Iterable) originalReceivers;
                                            int size = Sizes.sizeOrDefault(receiverIterable);
                                            ArrayList substitutedReceivers = new ArrayList<>(size);
                                            int index = 0;
                                            for (Object item : receiverIterable) {
                                                int next = index + 1;
                                                // index turns negative only after int overflow,
                                                // which throws before another receiver is built.
                                                if (index < 0) {
                                                    Items.throwIndexOverflow();
                                                    throw null;
                                                }
                                                ReceiverParameter contextReceiver = (ReceiverParameter) item;
                                                KotlinType type = substitutor.substitute(contextReceiver.getType(), variance);
                                                ReceiverValue value = contextReceiver.getValue();
                                                Name label = ((ContextReceiver) value).getLabel();
                                                ContextReceiver newValue = new ContextReceiver(currentOwner, type, label);
                                                NameMarker marker = SpecialNames.MARKER;
                                                // Each substituted receiver is renamed by position:
                                                // the second one gets RECEIVER_PREFIX followed by
                                                // _1.
                                                Name name = Name.identifier(SpecialNames.RECEIVER_PREFIX + "_" + index);
                                                substitutedReceivers.add(new ReceiverParameter(currentOwner, newValue, emptyAnnotations, name));
                                                index = next;
                                            }
                                            contextReceivers = substitutedReceivers;
                                        } else {
                                            contextReceivers = aliasConstructors;
                                        }
                                        // The alias is final and uses the class's declared type
                                        // parameters and visibility.
                                        aliasConstructor.initialize(receiver, null, contextReceivers, classDescriptor.getDeclaredTypeParameters(), parameters, returnType, Modality.FINAL, classDescriptor.visibility);
                                        result = aliasConstructor;
                                    }
                                }
                            }
                            if (result != null) {
                                mapped.add(result);
                            }
                            // Reset per constructor so a skipped constructor cannot re-add the
                            // alias built in the previous iteration.
                            result = null;
                        }
                        aliasConstructors = mapped;
                    }
                    return aliasConstructors;
                }
                case 1: {
                    // Wraps the holder's full item collection.
                    Collection collection = ((SupertypeHolder) target).getAllItems();
                    return new CollectionWrapper(collection);
                }
                case 2: {
                    TypeParameterScopeHolder holder = (TypeParameterScopeHolder) target;
                    // The scope name embeds the parameter's name, and the scope chains its upper
                    // bounds.
                    return ChainedScopes.create("Scope for type parameter " + ((Name) holder.name).asString(), ((TypeParameterDescriptor) holder.descriptor).getUpperBounds());
                }
                case 3:
                    // sum over entries of (value hash) ^ (127 * key hash), arrays hashed by content
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) target).entrySet()) {
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        // Example: one entry with key "a" (hash 97) and Integer value 5 adds 5 ^
                        // 12319, which is 12314. Summing keeps the result independent of iteration
                        // order, overflow wraps as int arithmetic, and a null value throws
                        // NullPointerException.
                        hash += (value instanceof boolean[] ? Arrays.hashCode((boolean[]) value)
                                : value instanceof char[] ? Arrays.hashCode((char[]) value)
                                : value instanceof byte[] ? Arrays.hashCode((byte[]) value)
                                : value instanceof short[] ? Arrays.hashCode((short[]) value)
                                : value instanceof int[] ? Arrays.hashCode((int[]) value)
                                : value instanceof float[] ? Arrays.hashCode((float[]) value)
                                : value instanceof long[] ? Arrays.hashCode((long[]) value)
                                : value instanceof double[] ? Arrays.hashCode((double[]) value)
                                : value instanceof Object[] ? Arrays.hashCode((Object[]) value) : value.hashCode())
                                ^ key.hashCode() * 127;
                    }
                    return hash;
                case 4: {
                    MemberReference reference = (MemberReference) target;
                    // Resolves the key against the reference's owner and returns the class that
                    // the resolved member constructs.
                    return reference.owner.resolve(reference.key).getConstructedClass();
                }
                case 5: {
                    KotlinType type = ((TypeProjection) target).getType();
                    return type;
                }
                case 6:
                    return ((Map.Entry) target).getValue();
                case 7: {
                    // copies every non-static option property into a fresh, locked options instance
                    RendererOptions source = ((RendererOptionsHolder) target).options;
                    RendererOptions copy = new RendererOptions();
                    ArrayIterator fields = Helpers.iterator(RendererOptions.class.getDeclaredFields());
                    while (fields.hasNext()) {
                        Field field = (Field) fields.next();
                        if ((field.getModifiers() & 8) == 0) {
                            // setAccessible allows reading private fields; an
                            // IllegalAccessException still escapes through sneakyThrow.
                            field.setAccessible(true);
                            Object value = field.get(source);
                            OptionProperty property;
                            if (value instanceof OptionProperty) {
                                property = (OptionProperty) value;
                            } else {
                                property = null;
                            }
                            // Fields that do not hold an OptionProperty keep the fresh instance's
                            // default.
                            if (property == null) {
                                continue;
                            }
                            String name = field.getName();
                            StringsKt.startsWith(name, "is", false);
                            KClassRef classRef = ReflectionHolder.factory.classFor(RendererOptions.class);
                            field.getName();
                            String capitalized = field.getName();
                            if (capitalized.length() > 0) {
                                Character.toUpperCase(capitalized.charAt(0));
                                capitalized.substring(1);
                            }
                            Object receiver = CallableReference.NO_RECEIVER;
                            ((ClassReference) classRef).load();
                            Object initial = property.value;
                            // The copy gets its own property object bound to it and seeded with
                            // the source's current value, so the two instances do not share
                            // property objects.
                            field.set(copy, new OptionProperty(initial, copy));
                        }
                    }
                    RendererOptionsHolder defaults = RendererOptionsHolder.DEFAULT;
                    // After copying, the hidden and internal annotation names are added to the
                    // excluded set.
                    copy.setExcludedAnnotations(SetUtils.plus(copy.getExcludedAnnotations(), (Iterable) Items.listOfAll(new FqName[]{KnownNames.HIDDEN_ANNOTATION, KnownNames.INTERNAL_ANNOTATION})));
                    // Locking comes last, after every field and the exclusion set are written.
                    copy.locked = true;
                    return new RendererOptionsHolder(copy);
                }
                case 8: {
                    ScopeHolder holder = (ScopeHolder) target;
                    HashSet names = new HashSet<>();
                    DeserializedClassScope scope = (DeserializedClassScope) holder.scope;
                    SupertypeHolder typeConstructor = scope.typeConstructor;
                    ComponentPair context = scope.context;
                    ClassProto proto = scope.proto;
                    // Names come from callable members of each supertype's member scope, then from
                    // properties and functions declared in the class proto; the HashSet drops
                    // duplicates.
                    Iterator iterator = ((Collection) typeConstructor.getSupertypes()).iterator();
                    while (iterator.hasNext()) {
                        for (DeclarationDescriptor descriptor : (Collection<DeclarationDescriptor>) ScopeUtils.getContributedDescriptors(((KotlinType) iterator.next()).getMemberScope(), null, 3)) {
                            // Only simple functions and properties contribute names; other
                            // descriptors are skipped.
                            if (!(descriptor instanceof SimpleFunction) && !(descriptor instanceof PropertyMember)) {
                                continue;
                            }
                            names.add(((CallableDescriptor) descriptor).getName());
                        }
                    }
                    List properties = proto.properties;
                    for (PropertyProto property : (List<PropertyProto>) properties) {
                        // Proto entries store names as indexes, resolved here through the
                        // context's name resolver.
                        names.add(Helpers.getName((NameResolver) context.nameResolver, property.nameIndex));
                    }
                    List functions = proto.functions;
                    for (FunctionProto function : (List<FunctionProto>) functions) {
                        names.add(Helpers.getName((NameResolver) context.nameResolver, function.nameIndex));
                    }
                    return SetUtils.plus(names, names);
                }
                case 9: {
                    MemberScopeImpl scope = (MemberScopeImpl) target;
                    Set extraNames = scope.getExtraNames();
                    // When extra names are unavailable the branch returns null instead of a
                    // partial set; otherwise it unions function names, entry keys and the extra
                    // names.
                    return extraNames != null ? SetUtils.plus(SetUtils.plus(scope.getFunctionNames(), scope.impl.entries.keySet()), extraNames) : result;
                }
                case 10: {
                    // Keys are read in the cache's insertion order, which the output keeps.
                    Iterable keys = ((LinkedHashMap) ((ClassDeserializerHolder) target).cache.map).keySet();
                    ArrayList filtered = new ArrayList<>();
                    for (Object key : keys) {
                        ClassId classId = (ClassId) key;
                        // Nested class ids and ids in the excluded set are dropped before mapping
                        // to short names.
                        if (!classId.isNested() && !ClassIdFilter.EXCLUDED.contains(classId)) {
                            filtered.add(key);
                        }
                    }
                    int size = Sizes.sizeOrDefault(filtered);
                    ArrayList shortNames = new ArrayList<>(size);
                    for (ClassId classId : (ArrayList<ClassId>) filtered) {
                        shortNames.add(classId.getShortName());
                    }
                    return shortNames;
                }
                case 11: {
                    LazyFunctionsHolder holder = (LazyFunctionsHolder) target;
                    ComponentPair context = holder.context;
                    // The loaded functions are copied into a list.
                    return CollectionUtils.toList(((DeserializationComponents) context.components).memberLoader.loadFunctions(holder.proto, (NameResolver) context.nameResolver));
                }
                case 12: {
                    SyntheticMembers members = (SyntheticMembers) target;
                    Collection collection = new HashSet<>();
                    // Each name from the owner's provider contributes its functions and
                    // properties; the HashSet removes members reached twice.
                    for (Name name : (Set<Name>) members.owner.namesProvider.invoke()) {
                        LookupLocation location = LookupLocation.FOR_NON_TRACKED_SCOPE;
                        collection.addAll(members.getFunctions(name, location));
                        collection.addAll(members.getProperties(name, location));
                    }
                    return collection;
                }
                case 13:
                    // Replaces the static current holder; the returned Unit carries no data.
                    GlobalHolder.current = (GlobalHolder) target;
                    return Unit.INSTANCE;
                case 14:
                    return (List) target;
                case 15: {
                    GeneratedMembersScope scope = (GeneratedMembersScope) target;
                    // The result is the declared functions followed by overrides generated from
                    // supertype members.
                    List declared = scope.computeDeclaredFunctions();
                    Collection declaredCollection = (Collection) declared;
                    ArrayList generated = new ArrayList<>(3);
                    ClassOwner owner = scope.owner;
                    Collection supertypes = owner.getTypeConstructor().getSupertypes();
                    Iterable supertypeIterable = (Iterable) supertypes;
                    ArrayList inherited = new ArrayList<>();
                    for (KotlinType supertype : (Iterable<KotlinType>) supertypeIterable) {
                        // Every descriptor from each supertype's member scope is gathered, then
                        // filtered to callables.
                        MutableCollections.addAll(inherited, (Iterable) ScopeUtils.getContributedDescriptors(supertype.getMemberScope(), null, 3));
                    }
                    ArrayList callables = new ArrayList<>();
                    for (Object item : inherited) {
                        if (item instanceof CallableDescriptor) {
                            callables.add(item);
                        }
                    }
                    // Callables are grouped by name, and LinkedHashMap keeps first-seen order so
                    // generation follows supertype order.
                    LinkedHashMap byName = new LinkedHashMap<>();
                    for (Object item : callables) {
                        Name name = ((CallableDescriptor) item).getName();
                        Object group = byName.get(name);
                        if (group == null) {
                            group = new ArrayList<>();
                            byName.put(name, group);
                        }
                        ((List) group).add(item);
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) byName.entrySet()) {
                        Name name = (Name) entry.getKey();
                        Iterable members = (Iterable) (List) entry.getValue();
                        LinkedHashMap byKind = new LinkedHashMap<>();
                        for (Object item : members) {
                            // Within a name, members are split into functions and non-functions,
                            // since only functions are matched against declared members.
                            Boolean isFunction = (CallableDescriptor) item instanceof FunctionMember;
                            Object group = byKind.get(isFunction);
                            if (group == null) {
                                group = new ArrayList<>();
                                byKind.put(isFunction, group);
                            }
                            ((List) group).add(item);
                        }
                        for (Map.Entry kindEntry : (Set<Map.Entry>) byKind.entrySet()) {
                            boolean isFunction = (Boolean) kindEntry.getKey();
                            List fromSupertypes = (List) kindEntry.getValue();
                            OverridingUtil overridingUtil = OverridingUtil.DEFAULT;
                            Collection inheritedMembers = (Collection) fromSupertypes;
                            Object current;
                            // Functions are checked against declared functions with the same name;
                            // non-functions are checked against an empty list.
                            if (isFunction) {
                                Iterable declaredIterable = (Iterable) declared;
                                ArrayList sameName = new ArrayList<>();
                                current = sameName;
                                for (Object item : declaredIterable) {
                                    if (StringUtils.areEqual(((NamedDeclaration) (FunctionMember) item).getName(), name)) {
                                        sameName.add(item);
                                    }
                                }
                            } else {
                                current = EmptyLists.LIST;
                            }
                            // OverrideCollector receives each generated descriptor into generated,
                            // which is compacted before being appended to the declared ones.
                            overridingUtil.generateOverrides(name, inheritedMembers, (Collection) current, owner, new OverrideCollector(generated, scope));
                        }
                    }
                    return CollectionUtils.plus(declaredCollection, (Iterable) ListUtils.compact(generated));
                }
                case 16: {
                    LazyListHolder holder = (LazyListHolder) target;
                    // Stores a wrapper around a one-element list holding a LazyItem that refers
                    // back to this holder.
                    List list = Items.singletonList(new LazyItem(holder));
                    holder.value = new ItemListWrapper(list);
                    return Unit.INSTANCE;
                }
                case 17: {
                    JavaAnnotation annotation = (RetentionAnnotation) target;
                    Map targets = AnnotationArgumentMapper.targets;
                    AnnotationArgument argument = annotation.argument;
                    EnumArgument enumArgument;
                    if (argument instanceof EnumArgument) {
                        enumArgument = (EnumArgument) argument;
                    } else {
                        enumArgument = null;
                    }
                    EnumValue enumValue;
                    RetentionKind retention;
                    // Only an enum argument whose entry name appears in the retentions table is
                    // mapped; anything else leaves enumValue null.
                    if (enumArgument != null && (retention = (RetentionKind) AnnotationArgumentMapper.retentions.get(Name.identifier(enumArgument.entry.name()).asString())) != null) {
                        FqName retentionEnum = KnownNames.RETENTION_ENUM;
                        FqName parent = retentionEnum.parent();
                        Name shortName = retentionEnum.path.shortName();
                        // The enum class id is split into the parent and short name of
                        // RETENTION_ENUM.
                        ClassId classId = new ClassId(parent, shortName);
                        Name entryName = Name.identifier(retention.name());
                        enumValue = new EnumValue(classId, entryName);
                    } else {
                        enumValue = null;
                    }
                    if (enumValue != null) {
                        Name key = AnnotationParameterNames.RETENTION_VALUE;
                        result = SingletonMaps.of(new Pair<>(key, enumValue));
                    }
                    // Unmapped retention arguments give an empty map, not null.
                    return result == null ? EmptyMaps.MAP : result;
                }
                case 18: {
                    AnnotationArgument argument = ((TargetAnnotation) target).argument;
                    ArrayValue value;
                    // An array argument maps all its elements; a single enum argument is wrapped
                    // in a one-element list so both go through mapTargets.
                    if (argument instanceof ArrayArgument) {
                        Map targets = AnnotationArgumentMapper.targets;
                        value = AnnotationArgumentMapper.mapTargets(((ArrayArgument) argument).getElements());
                    } else if (argument instanceof EnumArgument) {
                        Map targets = AnnotationArgumentMapper.targets;
                        value = AnnotationArgumentMapper.mapTargets(Items.singletonList(argument));
                    } else {
                        value = null;
                    }
                    if (value != null) {
                        Name key = AnnotationParameterNames.TARGET_VALUE;
                        result = SingletonMaps.of(new Pair<>(key, value));
                    }
                    // Other argument kinds, or a null mapping, yield an empty map.
                    return result == null ? EmptyMaps.MAP : result;
                }
                case 19: {
                    JvmBuiltinsHolder holder = (JvmBuiltinsHolder) target;
                    BuiltinsInitializer initializer = holder.initializer;
                    if (initializer != null) {
                        BuiltinsSettings settings = (BuiltinsSettings) initializer.invoke();
                        // Clearing the initializer means a later call on this holder finds null,
                        // logs an error and returns null.
                        holder.initializer = null;
                        result = settings;
                    } else {
                        AppLog.error("JvmBuiltins instance has not been initialized properly");
                    }
                    return result;
                }
                case 20: {
                    PackageScopeHolder holder = (PackageScopeHolder) target;
                    PackageFragment fragment = holder.packageFragment;
                    Iterable entries = (Iterable) ((Map) CommonUtils.getValue(fragment.binaryClasses, PackageFragment.PROPERTIES[0])).values();
                    ArrayList scopes = new ArrayList<>();
                    for (KotlinClassEntry entry : (Iterable<KotlinClassEntry>) entries) {
                        // One scope per binary class entry of the fragment; entries for which the
                        // factory returns null are left out.
                        DeserializedScope scope = ((ResolverContext) holder.resolver.context).scopeFactory.createScope(fragment, entry);
                        if (scope != null) {
                            scopes.add(scope);
                        }
                    }
                    return (MemberScope[]) StringUtils.toCollection(scopes).toArray(new MemberScope[0]);
                }
                case 21:
                    // Returns a class reference for the holder's descriptor.
                    return ClassReferences.of(((ClassHolder) target).getDescriptor());
                case 22: {
                    PropertyImpl holder = (PropertyImpl) target;
                    // This and the next two branches build a new getter object around the property
                    // on each call.
                    return new PropertyGetter(holder);
                }
                case 23: {
                    MemberPropertyImpl holder = (MemberPropertyImpl) target;
                    return new MemberPropertyGetter(holder);
                }
                case 24: {
                    ExtensionPropertyImpl holder = (ExtensionPropertyImpl) target;
                    return new ExtensionPropertyGetter(holder);
                }
                case 25: {
                    List upperBounds = ((TypeParameterImpl) target).descriptor.getUpperBounds();
                    Iterable bounds = (Iterable) upperBounds;
                    int size = Sizes.sizeOrDefault(bounds);
                    ArrayList types = new ArrayList<>(size);
                    for (KotlinType bound : (Iterable<KotlinType>) bounds) {
                        // Each upper bound is wrapped as a TypeImpl, keeping bound order.
                        types.add(new TypeImpl(bound, null));
                    }
                    return types;
                }
                case 26:
                    // The new scope combines the default dispatcher, a fresh job and a name taken
                    // from the owner's tag.
                    return CommonUtils.coroutineScope(DispatcherHolder.DEFAULT.plus(new JobImpl()).plus(new ContextName(((ScopeOwner) target).getTag())));
                case 27: {
                    ZeroArgFunction compute = ((LazySupertypes) target).compute;
                    // Without a compute function the branch returns null.
                    return compute != null ? (List) compute.invoke() : result;
                }
                case 28:
                    // closes and removes every open renderer
                    synchronized (((PdfModule) target).handlers) {
                        Set ids = ((PdfModule) target).handlers.keySet();
                        // The key set is copied to a list first so entries can be removed from
                        // handlers while looping; the lock is the same one the PDF open and close
                        // paths take.
                        for (Integer id : (List<Integer>) CollectionUtils.toList(ids)) {
                            PdfModule module = (PdfModule) target;
                            PdfRenderer renderer = (PdfRenderer) module.handlers.remove(id);
                            if (renderer != null) {
                                renderer.close();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    // Any other kind builds a member scope from the factory with the default type
                    // refiner.
                    return (MemberScope) ((ScopeFactoryHolder) target).factory.invoke(TypeRefinerHolder.DEFAULT);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged; the declared
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
