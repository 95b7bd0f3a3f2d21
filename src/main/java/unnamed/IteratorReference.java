/*
 * A single shared function object that returns the iterator of an IterableSource, and records an
 * arity of 1, the owner class, the name and the JVM signature.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class IteratorReference extends FunctionReferenceBase implements Function1 {

    public static final IteratorReference INSTANCE;

    static {
        INSTANCE = new IteratorReference(1, IterableSource.class, "iterator", "iterator()Ljava/util/Iterator;", 0);
    }

    public IteratorReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object source) {
        return ((IterableSource)source).iterator();
    }
}
