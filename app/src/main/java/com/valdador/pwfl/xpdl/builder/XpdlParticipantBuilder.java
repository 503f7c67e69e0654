/*
 * Builds an XPDL Participant element with an id and name, always of type ROLE; getId lets other
 * builders refer to it.
 */
package com.valdador.pwfl.xpdl.builder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A role participant of the process.
 */
class XpdlParticipantBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String name;

    private XpdlParticipantBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static XpdlParticipantBuilder create(String id, String name) {
        return new XpdlParticipantBuilder(id, name);
    }

    public String getId() {
        return id;
    }

    @Override
    public Element buildElement(Document document) {
        Element participant = createElement(document, "Participant");
        participant.setAttribute("Id", id);
        participant.setAttribute("Name", name);
        // The type is fixed to ROLE; no other participant type can be produced by this builder.
        Element participantType = createElement(document, "ParticipantType");
        participantType.setAttribute("Type", "ROLE");
        participant.appendChild(participantType);
        return participant;
    }
}
