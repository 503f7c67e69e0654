/*
 * Describes one transition from one activity id to another and writes it as a Transition element
 * with an optional condition and a fixed routing style. The process builder collects these, and
 * the getters expose the id and both endpoints to other code.
 */
package com.valdador.pwfl.xpdl.builder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transition between two activities, with the condition text it takes when it leaves a split.
 */
class XpdlTransitionBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String fromActivityId;
    private final String toActivityId;
    private String conditionText;
    /**
     * No setter changes this, so every transition is written with the orthogonal no-routing style.
     */
    private XpdlTransitionStyle style = XpdlTransitionStyle.NO_ROUTING_ORTHOGONAL;

    private XpdlTransitionBuilder(String id, String fromActivityId, String toActivityId) {
        this.id = id;
        this.fromActivityId = fromActivityId;
        this.toActivityId = toActivityId;
    }

    public static XpdlTransitionBuilder create(String id, String fromActivityId, String toActivityId) {
        return new XpdlTransitionBuilder(id, fromActivityId, toActivityId);
    }

    public XpdlTransitionBuilder withConditionText(String conditionText) {
        this.conditionText = conditionText;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getFromActivityId() {
        return fromActivityId;
    }

    public String getToActivityId() {
        return toActivityId;
    }

    @Override
    public Element buildElement(Document document) {
        Element transition = createElement(document, "Transition");
        transition.setAttribute("From", fromActivityId);
        transition.setAttribute("Id", id);
        transition.setAttribute("To", toActivityId);
        // Without condition text no Condition child is written. With text such as "x > 1", the
        // Condition element holds that text and gets Type CONDITION.
        if (conditionText != null) {
            Element condition = createElement(document, "Condition", conditionText);
            condition.setAttribute("Type", "CONDITION");
            transition.appendChild(condition);
        }
        Element extendedAttributes = createElement(document, "ExtendedAttributes");
        addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_TRANSITION_STYLE", style.getValue());
        transition.appendChild(extendedAttributes);
        return transition;
    }
}
