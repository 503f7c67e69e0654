package com.valdador.pwfl.workflow.form.action;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.Assert;

/**
 * Possible types of action destinations.
 * These represents the value to which the action is able to bind to.
 *
 */
public class ActionDestination {

    private final Type type;
    /**
     * Null means unbound. bindTo is mutable and part of equals and hashCode, so changing it while
     * held in a hash-based collection breaks lookup.
     */
    private String bindTo; //action is able to bind value to this id

    public enum Type {
        FORM, VARIABLE, VARIABLESET, DT_BUTTON, BUTTON, LABEL;

        /**
         * Case-insensitive, e.g. "variable" gives VARIABLE; an unknown name throws
         * IllegalArgumentException.
         */
        public static Type forType(String type) {
            return Type.valueOf(type.toUpperCase());
        }

    }

    /**
     * Protected so subclasses such as ButtonDestination can extend it; type is always required.
     */
    protected ActionDestination(Type type) {
        this(type, null);
    }

    protected ActionDestination(Type type, String bindTo) {
        Assert.notNull(type, "[Assertion failed] - this argument is required; it must not be null");
        this.type = type;
        this.bindTo = bindTo;
    }

    public Type getType() {
        return type;
    }

    public String getBindTo() {
        return bindTo;
    }

    public void setBindTo(String bindTo) {
        this.bindTo = bindTo;
    }

    /**
     * Compares only type; bindTo and the target id are ignored, so variable("a") matches a
     * variable target with id "b".
     */
    public boolean matchesTarget(ActionTarget target) {
        return type.equals(target.getType());
    }

    /**
     * Creates new Form destination.
     */
    public static ActionDestination form() {
        return new ActionDestination(Type.FORM);
    }

    /**
     * Creates new Variable destination.
     */
    public static ActionDestination variable() {
        return new ActionDestination(Type.VARIABLE);
    }

    /**
     * Creates new Variable destination binded to concrete
     * process variables.
     */
    public static ActionDestination variable(String bindTo) {
        return new ActionDestination(Type.VARIABLE, bindTo);
    }

    /**
     * Creates new VariableSet destination.
     */
    public static ActionDestination variableSet() {
        return new ActionDestination(Type.VARIABLESET);
    }

    /**
     * Creates new VariableSet destination binded to concrete
     * process variableSet.
     */
    public static ActionDestination variableSet(String bindTo) {
        return new ActionDestination(Type.VARIABLESET, bindTo);
    }

    /**
     * Creates new Button destination (if accept is allowed).
     */
    @Deprecated(since = "4.2", forRemoval = true)
    public static ActionDestination button() {
        // Accept is allowed and no field is bound.
        return new ButtonDestination(true);
    }

    /**
     * Creates new Button destination binded to concrete
     * process button field (if accept is allowed).
     */
    public static ActionDestination button(String bindTo) {
        // Accept is allowed by default.
        return new ButtonDestination(bindTo, true);
    }

    /**
     * Creates new Button destination with allowance of accept button.
     */
    public static ActionDestination button(boolean allowAcceptButton) {
        return new ButtonDestination(allowAcceptButton);
    }

    /**
     * Creates new Button destination binded to concrete process button field
     * with allowance of accept button.
     */
    public static ActionDestination button(String bindTo, boolean allowAcceptButton) {
        return new ButtonDestination(bindTo, allowAcceptButton);
    }

    /**
     * Creates new DT Button destination.
     */
    public static ActionDestination dtButton() {
        return new ActionDestination(Type.DT_BUTTON);
    }

    /**
     * Creates new DT Button destination binded to concrete DT Button.
     */
    public static ActionDestination dtButton(String bindTo) {
        return new ActionDestination(Type.DT_BUTTON, bindTo);
    }

    /**
     * Creates new Label destination.
     */
    public static ActionDestination label() {
        return new ActionDestination(Type.LABEL);
    }

    /**
     * Equality uses type and bindTo only.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof ActionDestination) {
            final ActionDestination other = (ActionDestination) obj;
            return new EqualsBuilder()
                    .append(type, other.type)
                    .append(bindTo, other.bindTo)
                    .isEquals();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(type)
                .append(bindTo)
                .toHashCode();
    }

}
