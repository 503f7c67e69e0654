/*
 * Collects a workflow process's participants, data fields, activities, transitions and map start
 * and end points, then writes them as one WorkflowProcess DOM element. Callers create it, chain
 * the with and add methods in any order, and call buildElement last. Each add appends, so the
 * order of each list becomes the order of its elements in the output. buildElement writes the
 * header, then the four child lists, then an ExtendedAttributes block whose participant order and
 * start and end entries come from the same lists. createElement, formatDateTime and
 * addExtendedAttribute are inherited helpers.
 */
package com.valdador.pwfl.xpdl.builder;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A workflow process of the package: its participants, data fields, activities and transitions,
 * with the starts and ends of the map.
 */
class XpdlProcessBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String name;
    /**
     * Defaults to the moment the builder is made, so the Created header shows construction time
     * unless withCreated replaces it.
     */
    private LocalDateTime created = LocalDateTime.now();
    /**
     * Optional: while it is null, no ATTACHMENT_DIRECTORY attribute is written.
     */
    private String attachmentDirectory;
    private final List<XpdlParticipantBuilder> participants = new ArrayList<>();
    private final List<XpdlVariableBuilder> variables = new ArrayList<>();
    private final List<XpdlActivityBuilder> activities = new ArrayList<>();
    private final List<XpdlTransitionBuilder> transitions = new ArrayList<>();
    private final List<XpdlWorkflowPointBuilder> workflowStarts = new ArrayList<>();
    private final List<XpdlWorkflowPointBuilder> workflowEnds = new ArrayList<>();

    private XpdlProcessBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static XpdlProcessBuilder create(String id, String name) {
        return new XpdlProcessBuilder(id, name);
    }

    public XpdlProcessBuilder withCreated(LocalDateTime created) {
        this.created = created;
        return this;
    }

    public XpdlProcessBuilder withAttachmentDirectory(String attachmentDirectory) {
        this.attachmentDirectory = attachmentDirectory;
        return this;
    }

    public XpdlProcessBuilder addParticipant(XpdlParticipantBuilder participant) {
        participants.add(participant);
        return this;
    }

    public XpdlProcessBuilder addVariable(XpdlVariableBuilder variable) {
        variables.add(variable);
        return this;
    }

    public XpdlProcessBuilder addActivity(XpdlActivityBuilder activity) {
        activities.add(activity);
        return this;
    }

    public XpdlProcessBuilder addTransition(XpdlTransitionBuilder transition) {
        transitions.add(transition);
        return this;
    }

    public XpdlProcessBuilder addWorkflowStart(XpdlWorkflowPointBuilder workflowStart) {
        workflowStarts.add(workflowStart);
        return this;
    }

    public XpdlProcessBuilder addWorkflowEnd(XpdlWorkflowPointBuilder workflowEnd) {
        workflowEnds.add(workflowEnd);
        return this;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it or removes from it changes
     * what buildElement writes.
     */
    public List<XpdlTransitionBuilder> getTransitions() {
        return transitions;
    }

    @Override
    public Element buildElement(Document document) {
        Element process = createElement(document, "WorkflowProcess");
        process.setAttribute("AccessLevel", "PUBLIC");
        process.setAttribute("Id", id);
        process.setAttribute("Name", name);
        Element processHeader = createElement(document, "ProcessHeader");
        processHeader.setAttribute("DurationUnit", "D");
        processHeader.appendChild(createElement(document, "Created", formatDateTime(created)));
        process.appendChild(processHeader);
        Element redefinableHeader = createElement(document, "RedefinableHeader");
        redefinableHeader.setAttribute("PublicationStatus", "UNDER_TEST");
        process.appendChild(redefinableHeader);
        // The four lists are appended in this fixed order. Each list element is written even when
        // its list is empty, as an element with no children.
        process.appendChild(buildList(document, "DataFields", variables, variable -> variable.buildElement(document)));
        process.appendChild(buildList(document, "Participants", participants, participant -> participant.buildElement(document)));
        process.appendChild(buildList(document, "Activities", activities, activity -> activity.buildElement(document)));
        process.appendChild(buildList(document, "Transitions", transitions, transition -> transition.buildElement(document)));

        Element extendedAttributes = createElement(document, "ExtendedAttributes");
        if (attachmentDirectory != null) {
            addExtendedAttribute(document, extendedAttributes, "ATTACHMENT_DIRECTORY", attachmentDirectory);
        }
        // Records the lane order as participant ids joined by semicolons in add order. For
        // example, ids a and b give "a;b", and with no participants the value is empty.
        addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_WORKFLOW_PARTICIPANT_ORDER",
                String.join(";", participants.stream().map(XpdlParticipantBuilder::getId).toList()));
        // Writes one attribute per start point, all with the same name, so several starts produce
        // repeated JaWE_GRAPH_START_OF_WORKFLOW entries. The type passed tags each one as a
        // default start, and end points below follow the same pattern.
        for (XpdlWorkflowPointBuilder start : workflowStarts) {
            addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_START_OF_WORKFLOW", start.toAttributeValue("START_DEFAULT"));
        }
        for (XpdlWorkflowPointBuilder end : workflowEnds) {
            addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_END_OF_WORKFLOW", end.toAttributeValue("END_DEFAULT"));
        }
        process.appendChild(extendedAttributes);
        return process;
    }

    /**
     * Wraps the element that the given function produces for each item in a new element of the
     * given name, keeping list order.
     */
    private static <T> Element buildList(Document document, String name, List<T> items, Function<T, Element> build) {
        Element list = createElement(document, name);
        items.forEach(item -> list.appendChild(build.apply(item)));
        return list;
    }
}
