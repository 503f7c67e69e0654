/*
 * Describes an action component: on top of the shared component data it holds the destinations the
 * action can bind its value to, the UI fragments it may appear in, and its DT button definitions.
 * Callers check a target with targetSupported or resolve it with getDestination, both matching on
 * destination type. Fragments are set after construction and must be set before fragmentSupported
 * is called. Equality and hash code extend the parent's with the destinations only.
 */
package com.valdador.pwfl.workflow.form.action;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.DtButtonDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;
import com.valdador.pwfl.workflow.component.WorkflowComponent;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.CollectionUtils;

/**
 * Description of the action.
 */
@Getter
public class ActionDefinition extends WorkflowComponent {

    private final List<ActionDestination> destinations;
    private ActionUIFragment[] fragments;

    private final List<DtButtonDefinition> dtButtons;

    public ActionDefinition(String id, LocalizedString name) {
        this(id, null, name, null, null, null, null, null, null, null, null);
    }

    public ActionDefinition(String id, String documentationLink, LocalizedString name, LocalizedString description,
                            Icon icon, List<Category> categories, List<ActionDestination> destinations,
                            List<ParameterDefinition<?>> parameters, List<ContextVariable<?>> contextVariables,
                            List<DtButtonDefinition> dtButtons, LocalizedString deprecationDescription) {

        super(id, documentationLink, name, description, icon, categories, parameters, contextVariables,
                deprecationDescription);

        // With no destinations given, the action defaults to a single form destination, so the
        // list is never empty.
        if (CollectionUtils.isEmpty(destinations)) {
            this.destinations = ImmutableList.of(ActionDestination.form());
        } else {
            this.destinations = ImmutableList.copyOf(destinations);
        }

        // A null or empty input yields a new modifiable list; otherwise an immutable copy is kept,
        // so later changes to the caller's list do not show here.
        if (CollectionUtils.isEmpty(dtButtons)) {
            this.dtButtons = new ArrayList<>();
        } else {
            this.dtButtons = ImmutableList.copyOf(dtButtons);
        }
    }

    public List<ActionDestination> getDestinations() {
        return destinations;
    }

    /**
     * Returns action destinations as list of its types only
     * Eg. for action with destinations: form(), label()
     * this method will return: [Type.FORM, Type.LABEL]
     *
     * @return types of the action destinations
     */
    public List<ActionDestination.Type> getDestinationsTypes() {
        // Order follows the destinations list, and a type repeats if several destinations share
        // it.
        List<ActionDestination.Type> types = Lists.newArrayList();
        for (ActionDestination destination : destinations) {
            types.add(destination.getType());
        }
        return types;
    }

    /**
     * Matching is by type alone, so the target's id is ignored and the first destination of that
     * type wins; with no match an IllegalArgumentException naming the target is thrown.
     */
    public ActionDestination getDestination(ActionTarget actionTarget) {
        for (ActionDestination destination : destinations) {
            if (destination.matchesTarget(actionTarget)) {
                return destination;
            }
        }
        throw new IllegalArgumentException("There is no matching destination for given target: " + actionTarget);
    }

    public boolean targetSupported(ActionTarget actionTarget) {
        for (ActionDestination destination : destinations) {
            if (destination.matchesTarget(actionTarget)) {
                return true;
            }
        }
        return false;
    }

    public void setFragments(ActionUIFragment[] fragments) {
        this.fragments = fragments;
    }

    public boolean fragmentSupported(ActionUIFragment fragment) {
        // FORM_MOBILE is treated as FORM, so an action supporting FORM also supports the mobile
        // form. The loop reads fragments, which stays null until setFragments is called.
        ActionUIFragment tempFragment = fragment == ActionUIFragment.FORM_MOBILE ? ActionUIFragment.FORM : fragment;
        for (ActionUIFragment supportedFragment : fragments) {
            if (supportedFragment.equals(tempFragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Beyond the parent's fields only destinations are compared; fragments and DT buttons do not
     * affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof ActionDefinition) {
            final ActionDefinition other = (ActionDefinition) obj;
            return new EqualsBuilder()
                    .appendSuper(super.equals(other))
                    .append(destinations, other.destinations)
                    .isEquals();
        } else {
            // Objects of other classes are left to the parent's equality check.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same parts as equals, the parent's hash plus the destinations, so equal
        // actions hash alike.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(destinations)
                .toHashCode();
    }

}
