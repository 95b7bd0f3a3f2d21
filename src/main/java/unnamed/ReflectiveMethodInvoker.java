/*
 * A varargs callable that checks its arguments, then invokes the wrapped method with null as the
 * receiver and returns its result; reflection exceptions propagate to the caller.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveMethodInvoker extends ReflectiveMethodBase implements VarargsCallable {

    @Override
    public Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
        this.checkArguments(args);
        return this.invokeMethod(null, args);
    }

    public ReflectiveMethodInvoker(Method method, boolean flag, int kind) {
        super(method, flag, kind);
    }
}
