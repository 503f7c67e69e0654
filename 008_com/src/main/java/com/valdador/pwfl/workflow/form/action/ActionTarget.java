package com.valdador.pwfl.workflow.form.action;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.Assert;

/**
 * Description of action target is. It can be form or variable for example.
 */
public class ActionTarget {

    private String id;
    private ActionDestination.Type type;

    /**
     * Private: only the factories create targets through here without an id.
     */
    private ActionTarget(ActionDestination.Type type) {
        this.type = type;
    }

    public ActionTarget(String id, ActionDestination.Type type) {
        Assert.notNull(type, "[Assertion failed] - this argument is required; it must not be null");
        // Only FORM may omit the id; every other type needs a non-blank one.
        if (type != ActionDestination.Type.FORM) {
            Assert.hasText(id, "Id must be specified for type other than FORM");
        }
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public ActionDestination.Type getType() {
        return type;
    }

    /**
     * Creates target which is a Form. Only one instance of Form exists in one action
     * instance so there is no need to add id.
     */
    public static ActionTarget form() {
        return new ActionTarget(ActionDestination.Type.FORM);
    }

    /**
     * Creates target which is an variable field without given process variable id.
     */
    public static ActionTarget variable() {
        return new ActionTarget(ActionDestination.Type.VARIABLE);
    }

    /**
     * Creates target which is an variable field to concrete process variable
     * with given process variable id.
     */
    public static ActionTarget variable(String bindParameterId) {
        return new ActionTarget(bindParameterId, ActionDestination.Type.VARIABLE);
    }

    public static ActionTarget variableSet() {
        return new ActionTarget(ActionDestination.Type.VARIABLESET);
    }

    public static ActionTarget variableSet(String bindParameterId) {
        return new ActionTarget(bindParameterId, ActionDestination.Type.VARIABLESET);
    }

    public static ActionTarget button() {
        return new ActionTarget(ActionDestination.Type.BUTTON);
    }

    public static ActionTarget button(String bindParameterId) {
        return new ActionTarget(bindParameterId, ActionDestination.Type.BUTTON);
    }

    /**
     * Hash and equals both use id and type.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(id)
                .append(type)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof ActionTarget) {
            final ActionTarget other = (ActionTarget) obj;
            return new EqualsBuilder()
                    .append(id, other.id)
                    .append(type, other.type)
                    .isEquals();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        // Gives e.g. "VARIABLE(amount)", or just "FORM" when there is no id.
        return type + (id != null ? "(" + id + ")" : "");
    }

}
