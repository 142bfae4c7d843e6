package com.uq.blelibrary;

import com.uq.blelibrary.common.VkCommandResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A listener or callback interface whose calls are recorded by name, for the tests.
 */
public final class Recorder<T> implements InvocationHandler {
    public final T proxy;
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    private Recorder(Class<T> type) {
        proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    public static <T> Recorder<T> of(Class<T> type) {
        return new Recorder<>(type);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] arguments) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? self == arguments[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(self) : "Recorder";
        }
        Object[] copy = arguments == null ? new Object[0] : arguments.clone();
        for (int i = 0; i < copy.length; i++) {
            // the library hands the same result object on each time: keep what it said then
            if (copy[i] instanceof VkCommandResult) {
                VkCommandResult result = (VkCommandResult) copy[i];
                copy[i] = new VkCommandResult(result.getCommandType(), result.getRresult())
                        .setMessage(result.getMessage()).setNextStep(result.isNextStep()).setStep(result.getStep());
            }
        }
        names.add(method.getName());
        args.add(copy);
        return null;
    }

    /** The arguments of each call of that name, in order. */
    public List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) found.add(args.get(i));
        }
        return found;
    }

    public int count(String name) {
        return all(name).size();
    }

    /** The first argument of the last call of that name, or null when there was none. */
    @SuppressWarnings("unchecked")
    public <A> A last(String name) {
        List<Object[]> found = all(name);
        return found.isEmpty() ? null : (A) found.get(found.size() - 1)[0];
    }

    public List<String> names() {
        return names;
    }

    public void reset() {
        names.clear();
        args.clear();
    }
}
