/*
 * Builds one XPDL Activity element from its id, name, performer and graph position. Variables and
 * accept buttons collected through the with methods become extended attributes. Transition
 * restrictions are added when set. Builder calls must come before buildElement, which reads the
 * collected state each time it runs.
 */
package com.valdador.pwfl.xpdl.builder;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A manual activity performed by a participant, with its form variables and accept buttons.
 */
class XpdlActivityBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String name;
    private final String performerId;
    private final int x;
    private final int y;
    private final boolean route;
    /**
     * Both lists are appended to by their with methods, so repeated calls add more entries rather
     * than replacing them.
     */
    private final List<XpdlVariableRefBuilder> variables = new ArrayList<>();
    private final List<XpdlAcceptButtonBuilder> acceptButtons = new ArrayList<>();
    /**
     * Optional, null unless set; a later call replaces the earlier restrictions.
     */
    private XpdlTransitionRestrictions transitionRestrictions;

    private XpdlActivityBuilder(String id, String name, String performerId, int x, int y, boolean route) {
        this.id = id;
        this.name = name;
        this.performerId = performerId;
        this.x = x;
        this.y = y;
        this.route = route;
    }

    /**
     * The only way to get a builder, and it always makes a manual activity with the given
     * performer.
     */
    public static XpdlActivityBuilder create(String id, String name, String performerId, int x, int y) {
        return new XpdlActivityBuilder(id, name, performerId, x, y, false);
    }

    public XpdlActivityBuilder withVariables(List<XpdlVariableRefBuilder> variables) {
        this.variables.addAll(variables);
        return this;
    }

    public XpdlActivityBuilder withAcceptButtons(List<XpdlAcceptButtonBuilder> acceptButtons) {
        this.acceptButtons.addAll(acceptButtons);
        return this;
    }

    public XpdlActivityBuilder withTransitionRestrictions(XpdlTransitionRestrictions transitionRestrictions) {
        this.transitionRestrictions = transitionRestrictions;
        return this;
    }

    public String getId() {
        return id;
    }

    @Override
    public Element buildElement(Document document) {
        // Children are appended in the order the XPDL 1.0 schema sequence for Activity expects:
        // implementation, performer, start and finish modes, restrictions, extended attributes.
        Element activity = createElement(document, "Activity");
        activity.setAttribute("Id", id);
        activity.setAttribute("Name", name);
        // A route activity gets a Route element instead of an Implementation and no manual start
        // or finish modes.
        if (route) {
            activity.appendChild(createElement(document, "Route"));
        } else {
            Element implementation = createElement(document, "Implementation");
            implementation.appendChild(createElement(document, "No"));
            activity.appendChild(implementation);
        }
        activity.appendChild(createElement(document, "Performer", performerId));
        if (!route) {
            Element startMode = createElement(document, "StartMode");
            startMode.appendChild(createElement(document, "Manual"));
            activity.appendChild(startMode);
            Element finishMode = createElement(document, "FinishMode");
            finishMode.appendChild(createElement(document, "Manual"));
            activity.appendChild(finishMode);
        }
        if (transitionRestrictions != null) {
            activity.appendChild(transitionRestrictions.buildElement(document));
        }
        Element extendedAttributes = createElement(document, "ExtendedAttributes");
        for (XpdlVariableRefBuilder variable : variables) {
            // The attribute name carries the variable type's enum constant name, e.g. a type
            // constant X gives "VariableToProcess_X", with the variable id as value.
            addExtendedAttribute(document, extendedAttributes, "VariableToProcess_" + variable.getType().name(), variable.getId());
        }
        for (XpdlAcceptButtonBuilder acceptButton : acceptButtons) {
            // Both button fields go in one value separated by a newline; id "accept" and name "OK"
            // give "actionName=accept" and "buttonName=OK" on two lines.
            addExtendedAttribute(document, extendedAttributes, "ACTION_ACCEPT_BUTTON",
                    "actionName=" + acceptButton.getId() + "\nbuttonName=" + acceptButton.getName());
        }
        // The graph attributes are always written, so the ExtendedAttributes element is never
        // empty.
        addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_PARTICIPANT_ID", performerId);
        // The offset is written as "x,y" with no space, e.g. x=120, y=40 gives "120,40".
        addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_OFFSET", x + "," + y);
        activity.appendChild(extendedAttributes);
        return activity;
    }
}
