/*
 * Looks up and calls a public method by name and parameter types on whatever object it is given,
 * optionally requiring the return type to fit returnType. hasMethod only checks that the method
 * exists. invokeOptional calls it if present and otherwise yields null, while invoke and
 * invokeUnchecked require it. invokeOptional and invokeUnchecked rethrow a RuntimeException from
 * the called method unchanged and wrap any other throwable in an AssertionError. invoke passes
 * such throwables to its caller as InvocationTargetException.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker<T> {
    public final Class<?> returnType;
    public final String methodName;
    public final Class[] parameterTypes;

    public MethodInvoker(Class<?> returnType, String methodName,
                         Class... parameterTypes) {
        this.returnType = returnType;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public boolean hasMethod(T target) {
        return findMethod(target.getClass()) != null;
    }

    /**
     * A missing method, an inaccessible method, and a method returning null or void all give null,
     * so a null result alone cannot tell these cases apart.
     */
    public Object invokeOptional(T target, Object... args) {
        try {
            Method method = findMethod(target.getClass());
            Object result = null;
            if (method != null)
                try {
                    result = method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    // An inaccessible method yields null
                }
            return result;
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if ((targetException instanceof RuntimeException))
                throw ((RuntimeException) targetException);
            AssertionError error = new AssertionError("Unexpected exception");
            error.initCause(targetException);
            throw error;
        }
    }

    public Object invokeUnchecked(T target, Object... args) {
        try {
            Object obj = invoke(target, args);
            return obj;
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if ((targetException instanceof RuntimeException))
                throw ((RuntimeException) targetException);
            AssertionError error = new AssertionError("Unexpected exception");
            error.initCause(targetException);
            throw error;
        }
    }

    /**
     * Unlike invokeOptional, a missing method raises AssertionError here instead of giving null.
     */
    public Object invoke(T target, Object... args)
            throws InvocationTargetException {
        Method method = findMethod(target.getClass());
        if (method == null)
            throw new AssertionError("Method " + this.methodName + " not supported for object " + target);
        try {
            Object obj = method.invoke(target, args);
            return obj;
        } catch (IllegalAccessException e) {
            AssertionError error = new AssertionError(
                    "Unexpectedly could not call: " + method);
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Uses Class.getMethod, so it finds public methods declared on the class or inherited. It
     * gives null when the name is null, when no such method exists, or when the return type is not
     * assignable to returnType; a null returnType accepts any return type. For example, returnType
     * Object accepts a method returning String.
     */
    public final Method findMethod(Class<?> targetClass) {
        Method method = null;
        if (this.methodName != null) {
            Class[] types = this.parameterTypes;
            Method candidate;
            try {
                candidate = targetClass.getMethod(this.methodName, types);
                // Only public methods are used
                if ((candidate.getModifiers() & 0x1) == 0)
                    candidate = null;
            } catch (NoSuchMethodException e) {
                candidate = null;
            }
            if ((candidate != null) && (this.returnType != null) && (!this.returnType.isAssignableFrom(candidate.getReturnType())))
                candidate = null;
            method = candidate;
        }
        return method;
    }
}
