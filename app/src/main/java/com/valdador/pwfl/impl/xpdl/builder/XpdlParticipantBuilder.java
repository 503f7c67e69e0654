/*
 * Renders a process participant as an XPDL Participant of type ROLE. The height is optional: only
 * when withHeight was called does the element get an ExtendedAttributes block holding the lane
 * height for the graph; otherwise the participant has no extended attributes.
 */
package com.valdador.pwfl.impl.xpdl.builder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A role participant of the process; its height is the height of its lane on the map.
 */
class XpdlParticipantBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String name;
    /**
     * Boxed so that null can mean no height was set, which is distinct from a height of zero.
     */
    private Integer height;

    private XpdlParticipantBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static XpdlParticipantBuilder create(String id, String name) {
        return new XpdlParticipantBuilder(id, name);
    }

    public XpdlParticipantBuilder withHeight(int height) {
        this.height = height;
        return this;
    }

    public String getId() {
        return id;
    }

    @Override
    public Element buildElement(Document document) {
        Element participant = createElement(document, "Participant");
        participant.setAttribute("Id", id);
        participant.setAttribute("Name", name);
        Element participantType = createElement(document, "ParticipantType");
        participantType.setAttribute("Type", "ROLE");
        participant.appendChild(participantType);
        if (height != null) {
            Element extendedAttributes = createElement(document, "ExtendedAttributes");
            // The height is written as its decimal text, e.g. 150 becomes the Value 150.
            addExtendedAttribute(document, extendedAttributes, "JaWE_GRAPH_PARTICIPANT_HEIGHT", String.valueOf(height));
            participant.appendChild(extendedAttributes);
        }
        return participant;
    }
}
