package com.valdador.pwfl.hook;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Component;

/**
 * Finds the hooks of a type (the beans that implement a hook interface) and calls them.
 */
@Component
public class HookRegistry implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public <T> List<T> getHooks(Class<T> hookType) {
        List<T> hooks = new ArrayList<>(applicationContext.getBeansOfType(hookType).values());
        AnnotationAwareOrderComparator.sort(hooks);
        return hooks;
    }

    public boolean hasHooks(Class<?> hookType) {
        return !getHooks(hookType).isEmpty();
    }

    /**
     * Returns a {@code hookType} whose every call is made on each hook in their order; a call with a
     * result answers the last hook's result, or the type's default when there is no hook (true for a
     * yes-or-no question).
     */
    @SuppressWarnings("unchecked")
    public <T> T invoke(Class<T> hookType) {
        List<T> hooks = getHooks(hookType);
        return (T) Proxy.newProxyInstance(hookType.getClassLoader(), new Class<?>[]{hookType},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(hooks, args);
                    }
                    Object result = defaultValue(method);
                    for (T hook : hooks) {
                        try {
                            result = method.invoke(hook, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    return result;
                });
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            // the hooks' questions (confirm..., should...): no hook, no objection
            return true;
        }
        if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return null;
    }
}
