/*
 * Keeps, per thread, a stack of active contexts of one kind, named for error messages. activate
 * pushes, current peeks and remove pops. The callback forms push, run the action, and then pop in
 * a finally block after checking that the top is still the same instance. Because the stack is
 * thread-local, a context activated on one thread is not seen on another. With single set, a
 * second activation on the same thread while one is active is refused.
 */
package com.valdador.pwfl.core.context;

import java.util.Stack;

import org.springframework.util.Assert;

/**
 * Should be always active in try block. Otherwise, will cause "Invalid active context" error.
 *
 * @param <T> The {@link Context}
 */
public class ContextHolder<T extends Context> {

    private final String contextName;

    /**
     * When true, at most one context may be on this thread's stack at a time, and nesting throws
     * IllegalStateException.
     */
    private final boolean single;

    public ContextHolder(String contextName) {
        this(contextName, false);
    }

    public ContextHolder(String contextName, boolean single) {
        Assert.hasText(contextName,
                "[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
        this.contextName = contextName;
        this.single = single;
    }

    /**
     * Each thread lazily gets its own empty stack on its first get(), so an empty stack means no
     * context is active for that thread.
     */
    private final ThreadLocal<Stack<T>> context = new ThreadLocal<Stack<T>>() {
        @Override
        protected Stack<T> initialValue() {
            return new Stack<>();
        }
    };

    public boolean isActive() {
        return !context.get().isEmpty();
    }

    /**
     * Returns the innermost, most recently activated context without removing it, and throws
     * ContextNotActiveException when the stack is empty.
     */
    public T current() throws ContextNotActiveException {
        ensureActive();
        return context.get().peek();
    }

    public void activate(T newContext) {
        Assert.notNull(newContext, "[Assertion failed] - this argument is required; it must not be null");
        if (single && isActive()) {
            throw new IllegalStateException("Only one [" + contextName + "] context can be active.");
        }
        this.context.get().push(newContext);
    }

    public void activate(T newContext, InContext<T> action) {
        Assert.notNull(action, "[Assertion failed] - this argument is required; it must not be null");
        try {
            activate(newContext);
            action.doInContext(newContext);
        } finally {
            // The comparison is by identity: the action must leave the stack as it found it. For
            // example, if A is activated and the action then activates B without popping it, the
            // top is B, so this error is raised instead of popping the wrong context.
            T current = current();
            if (current != newContext) {
                throw new IllegalStateException("Invalid active context: "
                        + "expected [" + newContext + "::" + System.identityHashCode(newContext) + "] "
                        + "but found [" + current + "::" + System.identityHashCode(current) + "]. "
                        + "Always clear context in try/finally block!");
            }

            context.get().pop();
        }
    }

    public <R> R activateReturning(T newContext, InContextReturning<T, ? extends R> action) {
        Assert.notNull(action, "[Assertion failed] - this argument is required; it must not be null");
        try {
            activate(newContext);
            return action.doInContext(newContext);
        } finally {
            T current = current();
            if (current != newContext) {
                throw new IllegalStateException("Invalid active context: "
                        + "expected [" + newContext + "::" + System.identityHashCode(newContext) + "] "
                        + "but found [" + current + "::" + System.identityHashCode(current) + "]. "
                        + "Always clear context in try/finally block!");
            }

            context.get().pop();
        }
    }

    /**
     * Manual counterpart of activate(T); callers pairing the two should call it in a finally block
     * so the stack stays balanced.
     */
    public T remove() throws ContextNotActiveException {
        ensureActive();
        return context.get().pop();
    }

    private void ensureActive() {
        if (!isActive()) {
            throw new ContextNotActiveException(contextName);
        }
    }
}
